/*
 * Static front end to AGOFService. Each call builds an explicit intent with an action and extras
 * and hands it to the service via startService, so the work runs in the service. The enabled flag
 * is read directly from the same preferences the service writes.
 */
package de.fennolia.android.model;

import android.content.Intent;
import android.content.SharedPreferences;

import com.obnomex.p4p.App;

import de.fennolia.android.ABApp;

public class AgofTracker {

	public static void trackPage(AgofEventType type, final String path, boolean force) {

		Intent trackIntent = new Intent(ABApp.getInstance2(), AGOFService.class);
		trackIntent.setAction("servTrackPage");
		trackIntent.putExtra("category", path);
		trackIntent.putExtra("eventType", AgofEventType.toCode(type));
		ABApp.getInstance2().startService(trackIntent);
	}

	/**
	 * An intent is sent only when the requested state differs from the stored one, so repeating
	 * the same value does nothing.
	 */
	public static void setAgofEnabled(boolean enabled) {
		boolean current = isAgofEnabled();
		if (enabled && !current) {
			Intent intent = new Intent(ABApp.getInstance2(), AGOFService.class);
			intent.setAction("servResume");
			ABApp.getInstance2().startService(intent);
		} else if (!enabled && current) {
			Intent intent = new Intent(ABApp.getInstance2(), AGOFService.class);
			intent.setAction("servPause");
			ABApp.getInstance2().startService(intent);

		}
	}

	/**
	 * Reads the stored flag, which is true when it was never written.
	 */
	public static boolean isAgofEnabled() {
		SharedPreferences prefs = App.getInstance().getSharedPreferences("prefs", AGOFService.getPrefsMode());
		return prefs.getBoolean("AGOFSetting", true);
	}

	public static void startActivityTracking() {
		Intent trackIntent = new Intent(ABApp.getInstance2(), AGOFService.class);
		trackIntent.setAction("servActStart");
		ABApp.getInstance2().startService(trackIntent);
	}

	public static void stopActivityTracking() {
		Intent trackIntent = new Intent(ABApp.getInstance2(), AGOFService.class);
		trackIntent.setAction("servActStop");
		ABApp.getInstance2().startService(trackIntent);
	}
}
