/*
 * UI-thread task that shows an ad in the article: the sticky ad by revealing its container, banner
 * and footer ads by inserting them as list cells.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.cell.StickyAdView;
import de.fennolia.android.list.CellType;

class AdShowRunnable implements Runnable
{
	final ArticleAdListener articleAdListener;
	final StickyAdView ad;
	
	AdShowRunnable(ArticleAdListener articleAdListener, StickyAdView ad)
	{
		this.articleAdListener = articleAdListener;
		this.ad = ad;
	}
	
	public void run()
	{
		// Matching is by identity against the view's three ad fields, and any other ad is ignored.
		if (ad == articleAdListener.articleView.stickyAd)
			articleAdListener.articleView.stickyAd.getContainer().setVisibility(View.VISIBLE);
		else if (ad == articleAdListener.articleView.bannerAd)
			articleAdListener.articleView.adapter.addAd(CellType.BannerAd, ad.getContainer());
		else if (ad == articleAdListener.articleView.footerAd)
			articleAdListener.articleView.adapter.addAd(CellType.FooterAd, ad.getContainer());
	}
}
