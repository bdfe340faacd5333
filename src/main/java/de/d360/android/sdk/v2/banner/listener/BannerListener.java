package de.d360.android.sdk.v2.banner.listener;

/**
 * This listener is called at specific banner states
 */
public abstract class BannerListener {

	/**
	 * Banner had been downloaded
	 */
	public void onBannerDownloaded() {}

	/**
	 * Every callback has an empty body, so a subclass overrides only the states it needs.
	 */
	;

	/**
	 * Banner had been opened
	 */
	public void onBannerOpened() {}

	;

	/**
	 * Banner been closed
	 */
	public void onBannerClosed() {}

	;

	/**
	 * Banner has been clicked
	 */
	public void onBannerClicked() {}

	;

	/**
	 * Banner has left application.
	 */
	public void onBannerLeftApplication() {}

	;

	/**
	 * An error occurred
	 *
	 * @param errorcode The error code
	 */
	public void onBannerError(int errorcode) { }
}
