package com.obnomex.p4p;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Default WebViewClient to implement application specific rules for overriding Urls inside a WebView
 *
 */
public class P4PWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The app decides first. Only when it declines does the default WebViewClient handling
		// apply.
		final boolean overridden = App.getInstance().shouldOverrideUrl(view, url);
		return overridden ? true : super.shouldOverrideUrlLoading(view, url);
	}
}
