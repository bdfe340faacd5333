/*
 * Opens the privacy dialog from the settings screen by pushing it onto the settings container,
 * then records a click event for it.
 */
package de.fennolia.android;

import android.view.View;

class PrivacyClickListener implements View.OnClickListener {

	final SettingsDialog settings;

	PrivacyClickListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		PrivacyDialog dialog = new PrivacyDialog(settings.activity);
		settings.getContainer().pushViewController(dialog, true);

		ABApp.getInstance2().getPurchaseStore()
				.trackEvent("click", "datenschutz", null, 0);
	}
}
