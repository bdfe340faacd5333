/*
 * OK-button handler for the Facebook notice; it does nothing, so tapping OK only closes the
 * dialog.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class FacebookDialogListener implements DialogInterface.OnClickListener {

	final FacebookClickListener facebook;

	FacebookDialogListener(FacebookClickListener listener) {
		this.facebook = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do
	}
}
