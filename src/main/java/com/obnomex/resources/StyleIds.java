/*
 * Republishes two style resource ids of R as constants.
 */
package com.obnomex.resources;

/**
 * Style resource ids.
 */
public final class StyleIds {
	public static final int CustomDialogStyle = R.style.CustomDialogStyle;
	public static final int WebViewDialogTheme = R.style.WebViewDialogTheme;
}
