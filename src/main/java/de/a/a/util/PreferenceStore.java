/*
 * Wraps one private SharedPreferences file that the SDK shares for session identifiers, block
 * flags and timing values. Every accessor first calls ensureInitialized, which opens the file from
 * the first context it sees. Reads fall back to an empty string, 0 or false for missing keys, and
 * writes use commit, which saves synchronously.
 */
package de.a.a.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides handy methods to work with shared preferences.
 */
public class PreferenceStore {
    /**
     * Cached after the first call; contexts passed later are ignored.
     */
    private static SharedPreferences preferences;

    public static String getString(Context context, String key) {
        ensureInitialized(context);
        return preferences.getString(key, "");
    }

    /**
     * Removes the three identifiers of the current session in one commit; other keys such as
     * doNotAskUntil stay.
     */
    public static void clearSession(Context context) {
        ensureInitialized(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("appIdentifier");
        editor.remove("sampleIdentifier");
        editor.remove("participantIdentifier");
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        ensureInitialized(context);
        preferences.edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        ensureInitialized(context);
        preferences.edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        ensureInitialized(context);
        preferences.edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        ensureInitialized(context);
        return preferences.getLong(key, 0L);
    }

    private static void ensureInitialized(Context context) {
        if (preferences == null) {
            // The first call needs a non-null context. After that the context is not read, so any
            // value works.
            preferences = context.getSharedPreferences("INTERROGARE_DATA", Context.MODE_PRIVATE);
        }
    }

    public static boolean getBoolean(Context context, String key) {
        ensureInitialized(context);
        return preferences.getBoolean(key, false);
    }
}
