/*
 * Receives ad loading results and forwards each one to the activity's UI thread as a runnable:
 * success shows the interstitial with the loaded element, and failure closes it.
 */
package de.fennolia.android;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

class AdResponseListener implements SASAdView.AdResponseHandler {    
    final BaseActivity activity;
    
    AdResponseListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void adLoadingCompleted(SASAdElement adElement) {
        activity.runOnUiThread(new AdShownRunnable(this, adElement));
    }

    public void adLoadingFailed(Exception ex) {
        activity.runOnUiThread(new AdFailedRunnable(this));
    }
}
