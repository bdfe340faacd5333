package com.obnomex.uilib;

import android.webkit.WebView;

import com.obnomex.p4p.UrlOverrideListener;

/**
 * Link handler of the message pages: a link leaving the dialog closes it first; the link itself
 * is then handled as usual (false).
 */
class ExtraUrlHandler implements UrlOverrideListener {
	InAppMessageDialog dialog;

	@Override
	public boolean shouldOverrideUrlLoading(WebView v, String url) {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		return false;
	}
}
