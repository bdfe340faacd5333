package com.obnomex.p4p;

import android.content.Context;

/** Static access to values of AppConfig.instance. */
public class AppConstants {
	public static int COMPANY_ID;
	// HTTP basic auth of the server (AppConfig loginUrl/registerUrl, set by its constructor).
	public static String AUTH_USER, AUTH_PASSWORD;

	public static void setCompanyId(int id) {
		COMPANY_ID = id;
		AppConfig.instance.setCompanyId(id);
	}

	public static String getConfiguredVersion(Context ctx) {
		return AppConfig.instance.getConfiguredVersion(ctx);
	}

	public static void require(boolean condition) {
		if (!condition) {
			throw new IllegalStateException("required value missing");
		}
	}

	public static String getOsVersion() {
		return AppConfig.instance.getOsVersion();
	}

	public static String getUserAgent() {
		return AppConfig.instance.getUserAgent();
	}
}
