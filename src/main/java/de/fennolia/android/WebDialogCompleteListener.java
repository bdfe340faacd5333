/*
 * Dismisses the stored web dialog as soon as it reports completion, whether it returned values or
 * an error; neither the bundle nor the exception is inspected.
 */
package de.fennolia.android;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class WebDialogCompleteListener implements WebDialog.OnCompleteListener {
    
    final BaseActivity activity;
    final WebDialog dialog;
    
    WebDialogCompleteListener(BaseActivity activity, WebDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onComplete(Bundle values,
        FacebookException error) {
        dialog.dismiss();
    }
}
