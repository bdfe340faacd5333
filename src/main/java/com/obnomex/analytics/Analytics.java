package com.obnomex.analytics;

import android.util.Log;

/** App events; they are only logged. */
public class Analytics {
	public static void track(String event, Object payload) {
		Log.i("Analytics", event + ": " + payload);
	}
}
