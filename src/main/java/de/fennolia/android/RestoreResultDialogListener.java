/*
 * OK handler for the restore result dialog; it does nothing, so OK just dismisses the dialog.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class RestoreResultDialogListener implements DialogInterface.OnClickListener {

	final SettingsDialog settings;

	RestoreResultDialogListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do
	}
}
