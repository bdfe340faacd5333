/*
 * Background service that drives IOLSession measurement from start intents. Each intent's action
 * resumes or pauses measurement, logs a page event or forwards an activity start or stop. The
 * on/off state is the boolean "AGOFSetting" in the "prefs" shared preferences. It defaults to on,
 * and both this service and AgofTracker read it. The session is initialised at most once per
 * service instance and started again on each resume.
 */
package de.fennolia.android.model;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import de.fennolia.android.AppConfig;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class AGOFService extends Service {

	private boolean sessionStarted = false;

	private void logEvent(final AgofEventType eventType, final String agofKey) {

		// Events are dropped when no key is given or measurement is switched off. Otherwise the
		// key gets a fixed prefix before logging.
		if (agofKey != null && isTrackingEnabled()) {
			String key = "AB-AND-" + agofKey;
			switch (eventType) {
			case ViewAppeared:
				IOLSession.logEvent(IOLEventType.ViewAppeared, key, null);
				break;
			case ViewRefresh:
				IOLSession.logEvent(IOLEventType.ViewRefreshed, key, null);
				break;
			case VideoPlay:
				IOLSession.logEvent(IOLEventType.VideoPlay, key, null);
				break;
			}
		}
	}

	@SuppressLint("InlinedApi")
	public static int getPrefsMode() {
		// Multi-process mode needs API level 11, so older releases fall back to private mode.
		if (Build.VERSION.SDK_INT >= 11) {
			return Context.MODE_MULTI_PROCESS;
		} else {
			return Context.MODE_PRIVATE;
		}
	}

	private boolean isTrackingEnabled() {
		SharedPreferences prefs = getSharedPreferences("prefs",
				getPrefsMode());
		return prefs.getBoolean("AGOFSetting", true);
	}

	private void startIolSession() {
		// initIOLSession runs only on the first start in this instance; later calls just start the
		// session again.
		if (!sessionStarted) {
			IOLSession.initIOLSession(getApplicationContext(),
					AppConfig.ApiConfig.IOL_OFFER_ID, false);
			sessionStarted = true;
			IOLSession.setDebugModeEnabled(false);
		}
		IOLSession.startSession();
	}

	private void stopIolSession() {
		// Pending events are sent before the session ends.
		IOLSession.sendLoggedEvents();
		IOLSession.terminateSession();
	}

	public void onActivityStarted() {
		if (isTrackingEnabled()) {
			IOLSession.onActivityStart();
		}
	}

	public void onActivityStopped() {
		if (isTrackingEnabled()) {
			IOLSession.onActivityStop();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sessionStarted = false;
		if (isTrackingEnabled()) {
			startIolSession();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without an action, yields START_NOT_STICKY. Any action, known or
		// not, keeps the service sticky.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("servResume")) {
				startIolSession();
				SharedPreferences prefs = getSharedPreferences("prefs",
						getPrefsMode());
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("AGOFSetting", true);
				edit.commit();
				return START_STICKY;
			} else if (intent.getAction().equals("servPause")) {
				stopIolSession();
				SharedPreferences prefs = getSharedPreferences("prefs",
						getPrefsMode());
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("AGOFSetting", false);
				edit.commit();
				return START_STICKY;
			} else if (intent.getAction().equals("servTrackPage")) {
				String category = intent.getStringExtra("category");
				// A missing eventType extra reads as -1, which fromCode maps to VideoPlay.
				AgofEventType eventType = AgofEventType
						.fromCode(intent.getIntExtra("eventType", -1));
				logEvent(eventType, category);
				return START_STICKY;
			} else if (intent.getAction().equals("servActStart")) {
				onActivityStarted();
				return START_STICKY;
			} else if (intent.getAction().equals("servActStop")) {
				onActivityStopped();
				return START_STICKY;
			}
			return START_STICKY;
		}
		return START_NOT_STICKY;
	}
}
