package de.fennolia.android;

/**
 * Web pages the app shows; the URLs are set by AppConfig.init.
 */
public class AppSettings {
	public static final AppSettings CURRENT = new AppSettings();

	public String impressumUrl;
}
