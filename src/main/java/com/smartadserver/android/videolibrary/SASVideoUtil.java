package com.smartadserver.android.videolibrary;

/** Debug switch of the video library and its logging. */
public class SASVideoUtil {
    /** Also picks the player page host; read when SASVideoView is first loaded. */
    public static boolean debugModeEnabled = false;

    /** Logs only while debug mode is on. */
    public static class Log {
        public static void d(String tag, String message) {
            if (debugModeEnabled) {
                android.util.Log.d(tag, message);
            }
        }
    }
}
