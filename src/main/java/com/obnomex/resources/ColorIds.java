/*
 * Republishes colour resource ids of R as constants, for the PDF views and plain colours.
 */
package com.obnomex.resources;

/**
 * Colour resource ids.
 */
public final class ColorIds {
	public static final int pdf_page_thumb_curr_mark = R.color.pdf_page_thumb_curr_mark;
	public static final int pdf_text_search_result_marked_text = R.color.pdf_text_search_result_marked_text;
	public static final int transparent = R.color.transparent;
	public static final int white = R.color.white;
}
