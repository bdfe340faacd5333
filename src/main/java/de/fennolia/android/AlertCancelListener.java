/*
 * Dialog button listener that only cancels the dialog it is attached to;
 * ImpressumLongClickListener uses it as the neutral OK button of its info alert.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnClickListener {
    
    final ImpressumLongClickListener owner;
    
    AlertCancelListener(ImpressumLongClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
