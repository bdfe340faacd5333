/*
 * Forwards the tap, with the tapped view, to the activity's method that lays out all in-app
 * messages.
 */
package de.fennolia.android;

import android.view.View;

class InAppMessagesListener implements View.OnClickListener {

	final SettingsDialog settings;

	InAppMessagesListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.activity.layoutShowAllInappMessages(v);
	}
}
