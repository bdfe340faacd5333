/*
 * Finishes the given activity whenever the dialog it listens to is cancelled; the dialog argument
 * itself is ignored.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final BaseActivity activity;
    
    FinishOnCancelListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
