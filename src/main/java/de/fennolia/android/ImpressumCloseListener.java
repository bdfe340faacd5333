/*
 * Click listener that closes the ImpressumActivity it was created for by finishing that activity.
 */
package de.fennolia.android;

import android.view.View;

class ImpressumCloseListener implements View.OnClickListener {
    
    final ImpressumActivity activity;
    
    ImpressumCloseListener(ImpressumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View v) {
        activity.finish();
    }
}
