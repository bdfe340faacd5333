/*
 * Republishes drawable resource ids of R as constants, for the PDF bookmark and cut buttons,
 * hello-message buttons, cut corners and media images.
 */
package com.obnomex.resources;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
	/**
	 * The bookmark button has a checked and an unchecked drawable.
	 */
	public static final int btn_pdf_bookmark_checked = R.drawable.btn_pdf_bookmark_checked;
	public static final int btn_pdf_bookmark_unchecked = R.drawable.btn_pdf_bookmark_unchecked;
	public static final int btn_pdf_freecut_rr = R.drawable.btn_pdf_freecut_rr;
	public static final int btn_pdf_rectcut_rr = R.drawable.btn_pdf_rectcut_rr;
	public static final int close_x_btn = R.drawable.close_x_btn;
	/**
	 * The hello-message button background comes in center, left and right forms.
	 */
	public static final int hellomessage_button_background_center = R.drawable.hellomessage_button_background_center;
	public static final int hellomessage_button_background_left = R.drawable.hellomessage_button_background_left;
	public static final int hellomessage_button_background_right = R.drawable.hellomessage_button_background_right;
	public static final int pdf_cut_rect_corner = R.drawable.pdf_cut_rect_corner;
	public static final int pdf_media_dot_e = R.drawable.pdf_media_dot_e;
	public static final int pdf_media_dot_p = R.drawable.pdf_media_dot_p;
	public static final int pdf_media_img_default = R.drawable.pdf_media_img_default;
}
