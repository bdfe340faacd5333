/*
 * Dialog button listener that ends the abo flow by passing its fixed enabled flag to
 * onAboFinished, whichever button was pressed.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class ToggleClickListener implements DialogInterface.OnClickListener
{
	final AboDialog aboDialog;
	final boolean enabled;

	ToggleClickListener(AboDialog aboDialog, boolean enabled)
	{
		this.aboDialog = aboDialog;
		this.enabled = enabled;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		aboDialog.onAboFinished(enabled);
	}
}
