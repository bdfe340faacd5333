/*
 * Dialog button listener that stores its AboDialog and does nothing on any click.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class AboNoOpClickListener implements DialogInterface.OnClickListener
{
	final AboDialog aboDialog;
	
	AboNoOpClickListener(AboDialog aboDialog)
	{
		this.aboDialog = aboDialog;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
