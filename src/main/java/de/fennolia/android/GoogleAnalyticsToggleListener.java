/*
 * Flips the Google Analytics checkbox in settings and passes its new checked state to the purchase
 * store as the tracking switch.
 */
package de.fennolia.android;

import android.view.View;

class GoogleAnalyticsToggleListener implements View.OnClickListener {

	final SettingsDialog settings;

	GoogleAnalyticsToggleListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.gaSetting.toggle();
		ABApp.getInstance2().getPurchaseStore().setTrackingEnabled(settings.gaSetting.isChecked());
	}
}
