/*
 * Cancel listener that only finishes the activity. It leaves exitApp's flag unset, so the process
 * keeps running.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

    FinishOnCancelListener(P4PActivity a) {
        activity = a;
    }

    final P4PActivity activity;
}
