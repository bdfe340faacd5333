/*
 * Hides the sticky ad's container when that ad is deselected; AdListener posts it to the UI
 * thread.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.cell.StickyAdView;

class AdHiddenRunnable implements Runnable {

	final AdListener owner;
	final StickyAdView ad;

	AdHiddenRunnable(AdListener owner, StickyAdView ad) {
		this.owner = owner;
		this.ad = ad;
	}

	@Override
	public void run() {
		// Compared by reference, so deselecting the banner or footer ad changes nothing here.
		if (ad == owner.channelDialog.stickyAd) {
			owner.channelDialog.stickyAd.getContainer().setVisibility(View.GONE);
		}
	}

}
