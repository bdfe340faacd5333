/*
 * Sets the in-app browser activity's titleView text to the given title. Because it touches a view,
 * it must run on the UI thread.
 */
package com.obnomex.p4p;

class SetTitleRunnable implements Runnable {
    @Override
    public void run() {
        client.activity.titleView.setText(title);
    }

    SetTitleRunnable(InappBrowserActivity.InappWebBrowserWebViewClient c, String t) {
        client = c;
        title = t;

    }

    final String title;
    final InappBrowserActivity.InappWebBrowserWebViewClient client;
}
