/*
 * Dialog button listener that holds its AboDialog, though a click runs no code of its own.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class AboCancelClickListener implements DialogInterface.OnClickListener
{
	final AboDialog aboDialog;
	
	AboCancelClickListener(AboDialog aboDialog)
	{
		this.aboDialog = aboDialog;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
