package de.fennolia.android;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing beyond the dismissal the dialog performs itself.
 */
class NoOpClickListener2 implements DialogInterface.OnClickListener
{
	final AboDialog aboDialog;
	
	NoOpClickListener2(AboDialog aboDialog)
	{
		this.aboDialog = aboDialog;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
