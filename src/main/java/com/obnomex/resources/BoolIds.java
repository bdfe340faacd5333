package com.obnomex.resources;

/**
 * Boolean resource ids.
 */
public final class BoolIds {
	public static final int pdfOverlayToggleEnabled = R.bool.pdfOverlayToggleEnabled;
}
