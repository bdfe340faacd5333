/*
 * On a tap, closes the Facebook session first and then shows a cancelable notice with an OK
 * button. The dialog is skipped if the activity is finishing, but the session is closed
 * regardless.
 */
package de.fennolia.android;

import android.app.AlertDialog;
import android.view.View;

class FacebookClickListener implements View.OnClickListener {

	final SettingsDialog settings;

	FacebookClickListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		ABApp.closeFacebookSession();
		AlertDialog.Builder builder = new AlertDialog.Builder(settings.activity);

		builder.setMessage(R.string.facebook_setting_message);
		builder.setCancelable(true);
		builder.setNeutralButton(R.string.OK, new FacebookDialogListener(this));

		if (!settings.activity.isFinishing()) {
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
