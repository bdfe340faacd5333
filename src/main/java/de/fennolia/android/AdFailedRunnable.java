/*
 * Runs on the UI thread after an ad fails to load and closes the activity's interstitial.
 */
package de.fennolia.android;

class AdFailedRunnable implements Runnable {
    
    final AdResponseListener responseHandler;

    AdFailedRunnable(AdResponseListener responseHandler) {
        this.responseHandler = responseHandler;
    }
    
    @Override
    public void run() {
        responseHandler.activity.closeInterstitial();
    }
}
