/*
 * Republishes the animation resource ids of R as constants of this class.
 */
package com.obnomex.resources;

/**
 * Animation resource ids, for overridePendingTransition and AnimationUtils.loadAnimation.
 */
public final class AnimationResources {
	/**
	 * The pdf_av ids come in hide and show pairs, each with an in and an out, as do pop, push and
	 * slide.
	 */
	public static final int pdf_av_hide_in = R.anim.pdf_av_hide_in;
	public static final int pdf_av_hide_out = R.anim.pdf_av_hide_out;
	public static final int pdf_av_show_in = R.anim.pdf_av_show_in;
	public static final int pdf_av_show_out = R.anim.pdf_av_show_out;
	public static final int pop_in = R.anim.pop_in;
	public static final int pop_out = R.anim.pop_out;
	public static final int push_in = R.anim.push_in;
	public static final int push_out = R.anim.push_out;
	public static final int slide_in = R.anim.slide_in;
	public static final int slide_out = R.anim.slide_out;
}
