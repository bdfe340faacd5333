/*
 * WebView client for the SSO activity. After each page loads, it asks the SSO session to inject
 * user parameters. When a URL is recognised as the login-success redirect, it closes the activity
 * and consumes that navigation.
 */
package com.obnomex.p4p.sso;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnomex.p4p.App;

class PageClient extends WebViewClient {
    final SSOWebViewActivity activity;

    PageClient(SSOWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        App.getInstance().getSsoSession().injectParams(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("SSO", "shouldOverrideUrlLoading: " + url);
        if (App.getInstance().getSsoSession().handleLoginRedirect(url)) {
            activity.closeActivity(view);
            // Returning true stops the WebView from loading the redirect URL itself.
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
