/*
 * Receives the ad load results for one SASPageFragment and logs them. On failure it posts an
 * AdFailureRunnable to the reader activity's UI thread, so the fragment is handed back and the
 * pages refresh.
 */
package com.obnomex.pdf;

import android.util.Log;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView.AdResponseHandler;

class AdLoadListener implements AdResponseHandler {
	AdLoadListener(final SASPageFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * AdFailureRunnable reads this through the listener it is given. When it is null, a failure is
	 * only logged.
	 */
	final SASPageFragment fragment;
	
	@Override
    public void adLoadingCompleted(SASAdElement adElement) {
		Log.i("Adserver", "Interstitial loading completed");
    }

    @Override
    public void adLoadingFailed(Exception exception) {
        Log.i("Adserver", "Interstitial loading failed: "+exception.getMessage());
        // call custom callback for pdf activity
        if (PdfReaderActivity.getInstance() != null) {
        	
        	PdfReaderActivity.getInstance().runOnUiThread(new AdFailureRunnable(this));
        }
    }
}
