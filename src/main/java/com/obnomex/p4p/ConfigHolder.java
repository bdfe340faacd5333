package com.obnomex.p4p;

/**
 * Store-specific constants; init() must run before the AppConfig is built. storeName is the
 * prefix of single-purchase product ids; the two abo types are the AboInfo.type values of
 * subscriptions (server answer of ServerApi.validatePurchase).
 */
public class ConfigHolder {
	public static ConfigHolder current;
	public static ConfigHolder instance;

	public String storeName = "android.";
	public String primaryAboType = "subscription";
	public String secondaryAboType = "autoRenewal";

	public static void init() {
		current = instance = new ConfigHolder();
	}
}
