package com.obnomex.p4p.subscription;

/**
 * The init data of the app (the companies JSON entry of this app). AppConfig.parse builds
 * MainData objects; the getters below are the names the callers use.
 */
public class MainData extends AppConfig {

	public TutorialManager getTutorialManager() {
		return getHelloMessages();
	}

	public PlatformSettings getConfig() {
		return getPlatformSettings();
	}

	public MainData getParams() {
		return this;
	}

	public String getValue(String key) {
		return getParameter(key);
	}
}
