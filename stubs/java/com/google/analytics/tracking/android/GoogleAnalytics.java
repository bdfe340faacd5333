// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): sends nothing; its trackers keep the hits.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    /** The flag the app passes to a(boolean). */
    public boolean flag;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void a(boolean flag) {
        this.flag = flag;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) trackers.put(trackingId, tracker = new Tracker());
        return tracker;
    }
}
