// Stand-in for the INFOnline library's IOLSession (old static 1.x API): sends nothing, keeps the events
// it was given.
package de.infonline.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IOLSession {
    /** Logged events as {type, code, comment}. */
    public static final List<Object[]> events = new ArrayList<Object[]>();
    public static String offerId;
    public static boolean debugMode, sessionActive;
    public static int startedActivities;

    public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
        offerId = offerIdentifier;
        debugMode = debug;
    }

    public static void setDebugModeEnabled(boolean enabled) {
        debugMode = enabled;
    }

    public static void startSession() {
        sessionActive = true;
    }

    public static void terminateSession() {
        sessionActive = false;
    }

    /** Nothing to send to: the events stay in the list. */
    public static void sendLoggedEvents() {
    }

    public static void onActivityStart() {
        startedActivities++;
    }

    public static void onActivityStop() {
        startedActivities--;
    }

    public static synchronized void logEvent(IOLEventType type, String code, String comment) {
        events.add(new Object[]{type, code, comment});
    }
}
