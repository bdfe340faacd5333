/*
 * Background task that keeps an interstitial on screen for the ad's own duration. When that
 * duration is zero or negative, the kAdInterstitalDuration resource is used instead. It then
 * closes the interstitial on the UI thread.
 */
package de.fennolia.android;

class InterstitialAdWaiter implements Runnable {
	final AdShownRunnable interstitial;
	InterstitialAdWaiter(final AdShownRunnable interstitial) {
		this.interstitial = interstitial;
	}
	@Override public void run() {
		try {
			final int duration = interstitial.adElement.getAdDuration();
			Thread.sleep(duration <= 0
					? interstitial.responseHandler.activity.getResources().getInteger(R.integer.kAdInterstitalDuration)
					: duration);
		}
		catch (final InterruptedException e) {
			// ignored.
		}
		// Also reached after an interrupt, so the interstitial is then closed early instead of
		// staying open.
		interstitial.responseHandler.activity.runOnUiThread(new InterstitialDismissRunnable(this));
	}
}
