/*
 * Shows an ad in ChannelDialog once it is selected: banner and footer ads go into the article
 * list, and the sticky ad is made visible in place.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.cell.StickyAdView;
import de.fennolia.android.list.CellType;

class AdLoadedRunnable implements Runnable {

	final AdListener owner;
	final StickyAdView ad;

	AdLoadedRunnable(AdListener owner, StickyAdView ad) {
		this.owner = owner;
		this.ad = ad;
	}

	@Override
	public void run() {
		// The three ads are told apart by reference. Each list ad is inserted only when
		// rebuildViewTypes() returns more than 0, at a position read from an integer resource.
		if (ad == owner.channelDialog.bannerAd) {
	        if (owner.channelDialog.adapter.rebuildViewTypes() > 0) {
	        	owner.channelDialog.adapter.addAfterHeader(CellType.BannerAd, ad.getContainer(), owner.channelDialog.activity.getResources().getInteger(R.integer.AD_BANNER_IN_CHANNELS_POSITION));
	        }
		} else if (ad == owner.channelDialog.footerAd) {
	        if (owner.channelDialog.adapter.rebuildViewTypes() > 0) {
	        	owner.channelDialog.adapter.addAfterHeader(CellType.FooterAd, ad.getContainer(), owner.channelDialog.activity.getResources().getInteger(R.integer.AD_FOOTER_IN_CHANNELS_POSITION));
	        }
		} else if (ad == owner.channelDialog.stickyAd) {
			owner.channelDialog.stickyAd.getContainer().setVisibility(View.VISIBLE);
		}
	}

}
