/*
 * Finishes the main tab activity when the dialog it listens to is cancelled.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class MainTabCancelListener implements DialogInterface.OnCancelListener {

	final MainTabActivity mainTab;

	MainTabCancelListener(MainTabActivity contexte) {
		this.mainTab = contexte;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mainTab.finish();
	}

}
