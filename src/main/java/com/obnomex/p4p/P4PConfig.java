/*
 * AppConfig subclass that passes all its constructor arguments unchanged to AppConfig. It adds two
 * static switches and a setter for the push sender id and the app name.
 */
package com.obnomex.p4p;

public class P4PConfig extends AppConfig {
	public static boolean debugLogging = false;
	public static boolean forceOfflineMode = false;

	public P4PConfig(String app_id, String appVersion, String userAgent, String keyA, String loginUrl, String registerUrl,
			String couponPrefix, String baseUrl, int timestamp, String apiUrl, String assetsUrl, String keyB, String keyC,
			String customFilenameDatePattern, String defaultPreferences, String cacheDurationMillis, String restoredPrefix,
			String companiesJsonUrl) {
		super(app_id, appVersion, userAgent, keyA, loginUrl, registerUrl, couponPrefix, baseUrl, timestamp, apiUrl, assetsUrl,
				keyB, keyC, customFilenameDatePattern, defaultPreferences, cacheDurationMillis, restoredPrefix, companiesJsonUrl);
	}

	/** The push sender id and the app name of the init data (null keeps the app id). */
	public void setExtraParams(String senderId, String appName) {
		// The sender id goes into a static field of AppConfig.AppConstants, so every config
		// instance shares it and the last call wins.
		AppConfig.AppConstants.SENDER_ID = senderId;
		setCustomAppName(appName);
	}
}
