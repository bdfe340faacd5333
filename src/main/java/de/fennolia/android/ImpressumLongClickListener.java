/*
 * On a long click, shows an alert with the user session's display name and the app's version name
 * and code, closed by a neutral OK button that only cancels the dialog.
 */
package de.fennolia.android;

import android.app.AlertDialog;
import android.view.View;

import com.obnomex.p4p.UserSession;

class ImpressumLongClickListener implements View.OnLongClickListener {
    
    final ImpressumActivity activity;
    
    ImpressumLongClickListener(ImpressumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onLongClick(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        String message = "UDID: " + UserSession.getInstance().getDisplayName()
                + "\n\n"
                + "App Version: " + UserSession.getVersionName(this.activity)
                + " ("+ UserSession.getVersionCodeString(this.activity) + ")";

        
        // Being cancelable lets the back key also close the alert.
        builder.setMessage(message
                + "\nBUILD DATE: 2016/04/04_31472").setCancelable(true)
                .setNeutralButton(R.string.OK, new AlertCancelListener(this));
        final AlertDialog alert = builder.create();
        alert.show();

        // Returning true marks the long click as consumed.
        return true;
    }
}
