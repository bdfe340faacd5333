/*
 * Pushes the app ID dialog onto the settings container when its button is tapped; no event is
 * tracked.
 */
package de.fennolia.android;

import android.view.View;

class TermsClickListener implements View.OnClickListener {

	final SettingsDialog settings;

	TermsClickListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		AppIdDialog dialog = new AppIdDialog(settings.activity);
		settings.getContainer().pushViewController(dialog, true);
	}
}
