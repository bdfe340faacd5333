/*
 * Cancel listener that ends the app through P4PActivity.exitApp, which sets exitRequested so that
 * onDestroy calls System.exit.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.exitApp();
    }

    ExitOnCancelListener(P4PActivity a) {
        activity = a;
    }

    final P4PActivity activity;
}
