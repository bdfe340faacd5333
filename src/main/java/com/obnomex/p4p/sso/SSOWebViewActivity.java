/*
 * Hosts the SSO login page in a WebView with JavaScript and zoom enabled, wired to PageClient for
 * parameter injection and redirect handling. Closing, whether by the back button or a successful
 * login, finishes the activity with a slide-out animation. When the shared logoutOnClose flag is
 * set, it first asks App to refresh SSO.
 */
package com.obnomex.p4p.sso;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obnomex.resources.AnimationResources;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.ViewIds;
import com.obnomex.p4p.App;
import com.obnomex.p4p.P4PActivity;

/*
 * - Shows the SSO login page in an in-app WebView.
 */
public class SSOWebViewActivity extends P4PActivity {
    private WebView webView;
    private String title;
    private TextView titleView;
    private String entryPoint;
    /**
     * Static, so one value is shared by every instance; closeActivity clears it after acting on it
     * once.
     */
    private static boolean logoutOnClose = false;

    WebViewClient pageClient = new PageClient(this);

    //CLICK LISTENER
    public void closeActivity(View target) {
        // The flag is cleared before refreshing, so a second close does not refresh again.
        if (logoutOnClose) {
            logoutOnClose = false;

            App.getInstance().refreshSso();
        }
        finish();
        // Replaces the exit transition: no animation for the screen underneath and a slide-out for
        // this one.
        overridePendingTransition(0, AnimationResources.slide_out);
    }

    @Override
    public void onBackPressed() {
        closeActivity(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_sso_inapp_browser);
        webView = (WebView) findViewById(ViewIds.webView);
        // Clearing the cache, form data and history gives each login a page without earlier
        // inputs.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.setScrollContainer(true);
        webView.getSettings().setJavaScriptEnabled(true); // add javascript support built-in zoom
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(1);
        // setDisplayZoomControls exists only from API 11, so older devices keep the on-screen zoom
        // buttons.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        titleView = (TextView) findViewById(ViewIds.webViewTitleTextView);
        // Without the title extra, the title view is set to empty.
        title = getIntent().hasExtra("EXTRA_TITLE") ? getIntent().getStringExtra("EXTRA_TITLE") : null;
        titleView.setText(title);

        webView.setWebViewClient(pageClient);

        // Only the entry point "login" loads a page; any other value leaves the WebView blank.
        entryPoint = getIntent().getStringExtra("EXTRA_ENTRY_POINT");
        if (entryPoint.equals("login")) {
            webView.loadUrl(App.getInstance().getSsoSession().getLoginUrl());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
