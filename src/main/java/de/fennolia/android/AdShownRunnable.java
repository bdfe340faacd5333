/*
 * On the UI thread, makes the activity's interstitial view visible, then starts a new background
 * thread running an InterstitialAdWaiter that holds this runnable and, through it, the ad element.
 */
package de.fennolia.android;

import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

class AdShownRunnable implements Runnable {
    
    final AdResponseListener responseHandler;
    final SASAdElement adElement;
    
    AdShownRunnable(AdResponseListener responseHandler, SASAdElement adElement) {
        this.responseHandler = responseHandler;
        this.adElement = adElement;
    }
    
    @Override
    public void run() {
        responseHandler.activity.interstitialView.setVisibility(View.VISIBLE);
        new Thread(new InterstitialAdWaiter(this)).start();
    }
}
