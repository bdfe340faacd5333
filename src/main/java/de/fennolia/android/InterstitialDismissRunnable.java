/*
 * UI-thread step that asks the activity showing the interstitial to close it once the waiter's
 * time is up.
 */
package de.fennolia.android;

class InterstitialDismissRunnable implements Runnable {
	final InterstitialAdWaiter task;
	InterstitialDismissRunnable(final InterstitialAdWaiter task) {
		this.task = task;
	}
	@Override public void run() {
		task.interstitial.responseHandler.activity.closeInterstitial();
	}
}
