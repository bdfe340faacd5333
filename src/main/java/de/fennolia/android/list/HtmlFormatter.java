package de.fennolia.android.list;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns article HTML into styled text for a TextView; null gives empty text.
 */
public class HtmlFormatter {

	public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
		return Html.fromHtml(html == null ? "" : html, imageGetter, tagHandler);
	}

	public static CharSequence format(String html) {
		return fromHtml(html, null, null);
	}
}
