/*
 * Dialog button listener that does nothing, for buttons that need no action beyond the dialog's
 * default dismissal.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class MainTabEmptyClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MainTabActivity mainTab;
	
	MainTabEmptyClickListener(MainTabActivity contexte) {
		this.mainTab = contexte;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// We don't do anything, here.
	}
}
