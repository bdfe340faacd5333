/*
 * Singleton that gives device data: the udid is the UserSession cache key, the country comes from
 * the default locale, and the language is the session's stored value.
 */
package com.obnomex.p4p;

import java.util.Locale;

/** Device data sent to the push server. */
public class DeviceInfo {
	private static final DeviceInfo instance = new DeviceInfo();

	public static DeviceInfo getInstance() {
		return instance;
	}

	public String getUdid() {
		return UserSession.getInstance().getCacheKey();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return UserSession.getInstance().getStoredLanguage();
	}
}
