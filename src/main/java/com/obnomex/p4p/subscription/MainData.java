package com.obnomex.p4p.subscription;

import org.json.JSONException;

/**
 * The init data of the app (the companies JSON entry of this app). AppConfig.parse builds
 * MainData objects; the getters below are the names the callers use.
 */
public class MainData extends AppConfig {

	public static MainData findByAppId(String json, String appId) throws JSONException {
		return (MainData) AppConfig.findByAppId(json, appId);
	}

	public static MainData fromJsonString(String json) throws JSONException {
		return (MainData) AppConfig.fromJsonString(json);
	}

	public String getIconsUpdate() {
		return getRichmediaIconsZipModified();
	}

	public String getIconsZipUrl() {
		return getRichmediaIconsZipUrl();
	}

	public TutorialManager getTutorialManager() {
		return getHelloMessages();
	}

	public boolean shouldPromptRating() {
		return getRatePopup();
	}

	public PlatformSettings getConfig() {
		return getPlatformSettings();
	}

	public String getString(String key) {
		return getParameter(key);
	}

	/** Unregisters all devices of an account (AboCheckTask): "jtsvAboServerUrl". */
	public String getAboEndpoint() {
		return getJtsvAboServerUrl();
	}

	/** Moves this device to another app id (PurchaseCheckTask): "resetAppIdUrl". */
	public String getPurchaseEndpoint() {
		return getResetAppIdUrl();
	}

	/** Purchase validation: "paymentsBuyV2". */
	public String getPurchaseUrl() {
		return getPaymentsBuyV2();
	}

	/** Active subscriptions: "paymentsList". */
	public String getInventoryUrl() {
		return getPaymentsList();
	}

	public String getUpdateUrl() {
		return getAndroidStoreLink();
	}

	public String getDemoUpdateUrl() {
		return getKindleStoreLink();
	}

	public String getOfflineUpdateUrl() {
		return getBlackberryStoreLink();
	}

	/** Base of akamai file URLs (ends with "/"). */
	public String getBaseUrl() {
		return getAkamaiUrl();
	}

	public MainData getParams() {
		return this;
	}

	public String getParam(String key) {
		return getParameter(key);
	}

	public String getValue(String key) {
		return getParameter(key);
	}
}
