package de.a.a.util;

import android.util.Log;

import de.talrora.sdk.LogLevel;

/**
 * Provides logging methods which can be switched off through the log level.
 */
public class Logger {
    /**
     * Logging is off by default. Every level checks the same ON switch, so there is no per-level
     * filtering.
     */
    public static LogLevel logLevel = LogLevel.OFF;

    /**
     * Logs a debug message.
     *
     * @param tag     String with information from where the log is called.
     * @param message String with details.
     */
    public static void debug(String tag, String message) {
        if (logLevel == LogLevel.ON) {
            Log.d(tag, message);
        }
    }

    /**
     * Logs a error.
     *
     * @param tag     String with information from where the log is called.
     * @param message String with error message.
     */
    public static void error(String tag, String message) {
        if (logLevel == LogLevel.ON) {
            Log.e(tag, message);
        }
    }

    /**
     * Logs information.
     *
     * @param tag     String with information from where the log is called.
     * @param message String with messages.
     */
    public static void info(String tag, String message) {
        if (logLevel == LogLevel.ON) {
            Log.i(tag, message);
        }
    }
}
