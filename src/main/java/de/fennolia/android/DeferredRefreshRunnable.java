/*
 * Deferred task that closes the abo dialog's loading indicator. When an ad was visible, it also
 * shows the pending message and tells the rate prompter the app resumed.
 */
package de.fennolia.android;

import com.obnomex.uilib.RatePrompter;

class DeferredRefreshRunnable implements Runnable
{
	final AboDialog aboDialog;
	final boolean adVisible;
	final boolean forceRefresh;
	
	DeferredRefreshRunnable(AboDialog aboDialog, boolean adVisible, boolean forceRefresh)
	{
		this.aboDialog = aboDialog;
		this.adVisible = adVisible;
		this.forceRefresh = forceRefresh;
	}
	
	public void run()
	{
		aboDialog.hideLoadingDialog();
		
		if (adVisible) {
			aboDialog.showPendingMessage(forceRefresh);
			RatePrompter.onAppResumed(aboDialog.activity);				
		}
	}
}
