/*
 * Click listener with an empty body: the platform still dismisses the dialog, and the stored web
 * view client is left untouched.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    NoOpClickListener(InappBrowserActivity.InappWebBrowserWebViewClient c) {
        client = c;

    }

    final InappBrowserActivity.InappWebBrowserWebViewClient client;
}
