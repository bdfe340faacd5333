/*
 * Thin wrapper over android.util.Log that emits nothing unless the static DEBUG flag is true. Each
 * level has a one-argument form that logs under the LOG_DEVELOPMENT tag and a two-argument form
 * that takes a caller-chosen tag.
 */
package de.d360.android.sdk.v2.utils;

import android.util.Log;

public class D360Log {
	
	/**
	 * Public and mutable, so any code can switch all SDK logging on or off at runtime; it defaults
	 * to off.
	 */
	public static Boolean DEBUG = false;
	
	public static final String LOG_DEVELOPMENT = "D360SDK";
	public static final String LOG_INTEGRATOR = "360dialog";
	
	public static void d(String logMessage) {
		d(D360Log.LOG_DEVELOPMENT,logMessage);
	}
	
	public static void d(String category, String logMessage) {
		if (D360Log.DEBUG) {
			Log.d(category, logMessage);
		}
	}
	
	public static void e(String logMessage) {
		e(D360Log.LOG_DEVELOPMENT,logMessage);
	}
	
	public static void e(String category, String logMessage) {
		if (D360Log.DEBUG) {
			Log.e(category, logMessage);
		}
	}

	public static void i(String logMessage) {
		i(D360Log.LOG_DEVELOPMENT,logMessage);
	}
	
	public static void i(String category, String logMessage) {
		if (D360Log.DEBUG) {
			Log.i(category, logMessage);
		}
	}
	
	public static void v(String logMessage) {
		v(D360Log.LOG_DEVELOPMENT,logMessage);
	}
	
	public static void v(String category, String logMessage) {
		if (D360Log.DEBUG) {
			Log.v(category, logMessage);
		}
	}
	
	public static void w(String logMessage) {
		w(D360Log.LOG_DEVELOPMENT,logMessage);
	}
	
	public static void w(String category, String logMessage) {
		if (D360Log.DEBUG) {
			Log.w(category, logMessage);
		}
	}
	
	/**
	 * Writes the cause and then one error line per stack frame, each prefixed with the exception's
	 * class name; the inner e calls check DEBUG again.
	 */
	public static void handleException(Exception exception) {
		if (D360Log.DEBUG) {
			String className = exception.getClass().getName();
			D360Log.e(className + " cause: " + exception.getCause()); 
			for (StackTraceElement bug : exception.getStackTrace()) {
				D360Log.e(className + ": " + bug.toString());
			}
		}
	}

}
