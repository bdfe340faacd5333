/*
 * Flips the push checkbox and asks the push client to apply the new state, with the settings
 * dialog as listener. It then reports the choice as a tracked click with value 1 or 0, and as a
 * PushOptIn event to the D360 SDK; a JSON error skips only that SDK event.
 */
package de.fennolia.android;

import android.view.View;

import com.obnomex.pushlib.PushClient;

import de.d360.android.sdk.v2.D360Sdk;

import org.json.JSONException;
import org.json.JSONObject;

class PushToggleListener implements View.OnClickListener {

	final SettingsDialog settings;

	PushToggleListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.pushSetting.toggle();
		PushClient.getInstance().setPushState(
				settings.pushSetting.isChecked(), settings);
		
		ABApp.getInstance2().getPurchaseStore().trackEvent("click", "push", null, settings.pushSetting.isChecked() ? 1 : 0);
		
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("name", "PushOptIn");
			obj.put("value", settings.pushSetting.isChecked() ? "true" : "false");
			D360Sdk.trackEventWithParameters("TrackEvent", obj);
		}
		catch (JSONException ex)
		{
		}
	}
}
