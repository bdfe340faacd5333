/*
 * On the UI thread, reveals an ad once it is selected. The sticky ad's container is made visible.
 * The inline banner ad's container is placed in the home list as a BannerAd cell, at the position
 * given by a resource integer. Other banners are ignored.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.cell.StickyAdView;
import de.fennolia.android.list.CellType;

class HomeAdShownRunnable implements Runnable {
	final HomeAdListener listener;
	final StickyAdView banner;
	HomeAdShownRunnable(final HomeAdListener listener, final StickyAdView banner) {
		this.listener = listener;
		this.banner = banner;
	}
	@Override public void run() {
		if(banner == listener.homeView.stickyAd) {
			listener.homeView.stickyAd.getContainer().setVisibility(View.VISIBLE);
		} else if(banner == listener.homeView.bannerAd) {
			// HomeView.onDestroy makes the same placement when it rebuilds the list while the
			// banner is already loaded.
			listener.homeView.adapter.replaceCell(CellType.BannerAd, banner.getContainer(), listener.homeView.activity.getResources().getInteger(R.integer.AD_BANNER_IN_HOME_POSITION));
		}
	}
}
