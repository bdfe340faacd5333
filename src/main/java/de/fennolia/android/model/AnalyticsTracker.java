/*
 * Sends analytics events through a Google Analytics tracker. Sending is controlled by the
 * "GASetting" flag in the "prefs" shared preferences. The tracker object is created at
 * construction only when that flag is on. setTrackingEnabled later creates or drops the tracker
 * and saves the flag.
 */
package de.fennolia.android.model;

import android.content.SharedPreferences;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.fennolia.android.ABApp;
import de.fennolia.android.AppConfig;

public class AnalyticsTracker {
	private GoogleAnalytics analytics;
	private Tracker tracker;

	public AnalyticsTracker() {
		this.analytics = GoogleAnalytics.getInstance(ABApp.getInstance());
		this.tracker = null;

		// Sets the dispatch period to 30, which this library reads as seconds.
		GAServiceManager.getInstance().setLocalDispatchPeriod(30);
		this.analytics.a(false);
		if (isTrackingEnabled()) {
			createTracker();
		}
	}

	private void createTracker() {
		this.tracker = analytics.getTracker(AppConfig.AnalyticsConfig.TRACKING_ID);
	}

	private void clearTracker() {
		this.tracker = null;
	}

	public void trackEvent(String category, String action, String label, int value) {
		// The flag is read from preferences on every call, so a disabled setting stops sending
		// even if a tracker still exists.
		if (isTrackingEnabled() && tracker != null) {
			// The int value is widened to a Long, as the event builder expects.
			tracker.send(MapBuilder.createEvent(category, action, label, Long.valueOf(value)).build());
		}
	}

	public void setTrackingEnabled(boolean enabled) {
		boolean changed = false;
		// The request is compared with the stored flag, so asking for the current state creates
		// nothing and writes nothing.
		if (enabled && !isTrackingEnabled()) {
			createTracker();
			changed = true;
		} else if (!enabled && isTrackingEnabled()) {
			clearTracker();
			changed = true;
		}

		if (changed == true) {
			// Update settings
			SharedPreferences settings = ABApp.getInstance().getSharedPreferences("prefs", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("GASetting", enabled);
			// commit writes synchronously, so isTrackingEnabled sees the new value at once.
			editor.commit();
		}
	}

	public boolean isTrackingEnabled() {
		SharedPreferences settings = ABApp.getInstance().getSharedPreferences("prefs", 0);
		// Tracking is on by default when the key has never been written.
		return settings.getBoolean("GASetting", true);
	}
}
