/*
 * Callback that returns whether the listener takes over loading a URL in a WebView.
 */
package com.obnomex.p4p;

import android.webkit.WebView;

public interface UrlOverrideListener {
	boolean shouldOverrideUrlLoading(WebView v, String url);
}
