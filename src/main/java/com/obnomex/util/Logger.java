/*
 * Static logging state: a millisecond timestamp pattern, a public log file slot that starts null,
 * and a map of Logger instances keyed by name.
 */
package com.obnomex.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class Logger {
	
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public static File logFile = null;
	
	private static HashMap<String, Logger> LOGGERS = new HashMap<String, Logger>();

	
	public static void setDebugMode(final boolean dbg) {
	}
}
