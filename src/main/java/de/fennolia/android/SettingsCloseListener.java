/*
 * Closes the settings activity with RESULT_CANCELED, but only while its container is not empty;
 * with an empty container a click does nothing.
 */
package de.fennolia.android;

import android.app.Activity;
import android.view.View;

class SettingsCloseListener implements View.OnClickListener {

	final SettingsActivity activity;
	
	SettingsCloseListener(SettingsActivity uActivity) {
		activity = uActivity;
	}
	 
	@Override
	public void onClick(View v) {
		if(!activity.container.isEmpty()) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
