// Stand-in for the Adjust SDK 3.x (com.adjust.sdk.Adjust): sends nothing, keeps what it was given.
package com.adjust.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    /** Revenues tracked so far, as {amount, event token}. */
    public static final List<Object[]> revenues = new ArrayList<Object[]>();
    public static Activity resumedActivity;
    public static String referrer;

    public static void trackRevenue(double amount, String eventToken) {
        revenues.add(new Object[]{amount, eventToken});
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause() {
        resumedActivity = null;
    }
}
