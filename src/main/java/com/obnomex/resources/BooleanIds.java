/*
 * Republishes two boolean resource ids of R as constants.
 */
package com.obnomex.resources;

/**
 * Boolean resource ids.
 */
public final class BooleanIds {
	public static final int pdfOverlayToggleEnabled = R.bool.pdfOverlayToggleEnabled;
	public static final int pdfPortraitFitPageWidthOnly = R.bool.pdfPortraitFitPageWidthOnly;
}
