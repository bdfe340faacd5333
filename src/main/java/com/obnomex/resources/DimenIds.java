/*
 * Republishes dimension resource ids of R as constants. They cover bookmark page sizes, cut-mode
 * overlay sizes and page thumb sizes.
 */
package com.obnomex.resources;

/**
 * Dimension resource ids.
 */
public final class DimenIds {
	/**
	 * The double-width entries sit beside the single width and height for bookmarks and for
	 * thumbs.
	 */
	public static final int pdfBookmarkPageDoubleWidth = R.dimen.pdfBookmarkPageDoubleWidth;
	public static final int pdfBookmarkPageHeight = R.dimen.pdfBookmarkPageHeight;
	public static final int pdfBookmarkPageWidth = R.dimen.pdfBookmarkPageWidth;
	public static final int pdfOverlayCutModeCancelRectWidth = R.dimen.pdfOverlayCutModeCancelRectWidth;
	public static final int pdfOverlayCutModeRectCornerWidth = R.dimen.pdfOverlayCutModeRectCornerWidth;
	public static final int pdfPageDoubleThumbWidth = R.dimen.pdfPageDoubleThumbWidth;
	public static final int pdfPageThumbHeight = R.dimen.pdfPageThumbHeight;
	public static final int pdfPageThumbWidth = R.dimen.pdfPageThumbWidth;
}
