/*
 * Click listener that finishes the activity for any button and leaves exitRequested unset, so the
 * process is not ended.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;

class FinishOnNegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    FinishOnNegativeClickListener(P4PActivity a) {
        activity = a;
    }

    final P4PActivity activity;
}
