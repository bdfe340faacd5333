/*
 * Re-exports integer resource identifiers as plain static int constants, each mirroring the
 * R.integer field of the same name in this package's generated R class. A field holds only the
 * identifier. The number itself is read at run time by passing the identifier to
 * Resources.getInteger, which resolves it against the resources for the current device
 * configuration.
 */
package com.obnomex.resources;

/**
 * Has no instance members, so its fields are read through the class name. A field is a
 * compile-time constant, and is inlined into every class that reads it, exactly when the R field
 * it copies is one; otherwise it is assigned when this class is initialized.
 */
public final class IntegerIds {
	public static final int abc_config_activityDefaultDur = R.integer.abc_config_activityDefaultDur;
	public static final int abc_config_activityShortDur = R.integer.abc_config_activityShortDur;
	public static final int abc_max_action_buttons = R.integer.abc_max_action_buttons;
	public static final int cancel_button_image_alpha = R.integer.cancel_button_image_alpha;
	/**
	 * Resources.getInteger throws Resources.NotFoundException for an identifier missing from the
	 * loaded resources. It may also return a different number after a configuration change such as
	 * rotation, so read the value again instead of keeping it across recreation.
	 */
	public static final int galeriesColumnCount = R.integer.galeriesColumnCount;
	public static final int galleryLargeTextLines = R.integer.galleryLargeTextLines;
	public static final int gallerySmallTextLines = R.integer.gallerySmallTextLines;
	public static final int google_play_services_version = R.integer.google_play_services_version;
	public static final int indexColumnCount = R.integer.indexColumnCount;
	public static final int largeNewsItemsCount = R.integer.largeNewsItemsCount;
	public static final int largeNewsItemsCountWithAds = R.integer.largeNewsItemsCountWithAds;
	public static final int largeNewsItemsCountWithImages = R.integer.largeNewsItemsCountWithImages;
	public static final int largeNewsItemsCountWithImagesWithAds = R.integer.largeNewsItemsCountWithImagesWithAds;
	public static final int libraryColumnCount = R.integer.libraryColumnCount;
	public static final int pdfDoubleTapZoomPageWidth = R.integer.pdfDoubleTapZoomPageWidth;
	public static final int pdfIndexGridColumnCount = R.integer.pdfIndexGridColumnCount;
	public static final int pdfIndexGridColumnCount_scrWidthDependent = R.integer.pdfIndexGridColumnCount_scrWidthDependent;
	public static final int pdfMaxZoomPageWidth = R.integer.pdfMaxZoomPageWidth;
	public static final int pdfOptimalDoubleTapZoom = R.integer.pdfOptimalDoubleTapZoom;
	public static final int pdfSharePageImgDoubleWidthPx = R.integer.pdfSharePageImgDoubleWidthPx;
	public static final int pdfSharePageImgHeightPx = R.integer.pdfSharePageImgHeightPx;
	public static final int pdfSharePageImgWidthPx = R.integer.pdfSharePageImgWidthPx;
	public static final int pdfTextSearchMinCharsInResult = R.integer.pdfTextSearchMinCharsInResult;
	public static final int pdfTextSearchMinPhraseLen = R.integer.pdfTextSearchMinPhraseLen;
	public static final int pinboardColumnCount = R.integer.pinboardColumnCount;
	public static final int smallNewsItemsCount = R.integer.smallNewsItemsCount;
	public static final int smallNewsItemsCountWithAds = R.integer.smallNewsItemsCountWithAds;
	public static final int status_bar_notification_info_maxnum = R.integer.status_bar_notification_info_maxnum;
}
