/*
 * Opens the subscription dialog from the settings screen by pushing it onto the settings
 * container, then records a click event for it.
 */
package de.fennolia.android;

import android.view.View;

class AboClickListener implements View.OnClickListener {

	final SettingsDialog settings;

	AboClickListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		AboDialog dialog = new AboDialog(settings.activity, -1);
		settings.getContainer().pushViewController(dialog, true);
         
		ABApp.getInstance2().getPurchaseStore()
				.trackEvent("click", "abo", null, 0);

	}
}
