/*
 * Flips the settings AGOF checkbox and stores its new checked state as the AGOF tracking switch,
 * so the flag follows the checkbox.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.model.AgofTracker;

class AgofToggleListener implements View.OnClickListener {

	final SettingsDialog settings;

	AgofToggleListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.agofSetting.toggle();
		AgofTracker.setAgofEnabled(settings.agofSetting.isChecked());

	}
}
