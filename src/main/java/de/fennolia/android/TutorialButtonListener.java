/*
 * Opens the tutorial activity with a slide-in animation over the held old screen, but only while
 * the hosting activity is not finishing.
 */
package de.fennolia.android;

import android.content.Intent;
import android.view.View;

class TutorialButtonListener implements View.OnClickListener {

	final SettingsDialog settings;

	TutorialButtonListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(settings.activity, TutorialActiviy.class);
		if (!settings.activity.isFinishing()) {
			settings.activity.startActivity(intent);
			settings.activity.overridePendingTransition(R.anim.slide_in,
					R.anim.hold);

		}
	}
}
