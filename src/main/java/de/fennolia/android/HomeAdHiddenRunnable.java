/*
 * On the UI thread, hides the home screen's sticky ad container when the deselected banner is that
 * sticky ad. Any other banner, including the inline banner ad, is ignored.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.cell.StickyAdView;

class HomeAdHiddenRunnable implements Runnable {
	final HomeAdListener listener;
	final StickyAdView banner;
	HomeAdHiddenRunnable(final HomeAdListener listener, final StickyAdView banner) {
		this.listener = listener;
		this.banner = banner;
	}
	@Override public void run() {
		if(banner == listener.homeView.stickyAd) {
			listener.homeView.stickyAd.getContainer().setVisibility(View.GONE);
		}
	}
}
