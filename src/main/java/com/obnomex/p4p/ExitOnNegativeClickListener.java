/*
 * Click listener that calls exitApp for whichever button it is bound to, so the activity finishes
 * and the process then exits.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;

class ExitOnNegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitApp();
    }

    ExitOnNegativeClickListener(P4PActivity a) {
        activity = a;
    }

    final P4PActivity activity;
}
