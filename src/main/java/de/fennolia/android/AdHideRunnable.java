/*
 * UI-thread task that hides the sticky ad container when the deselected ad is the article's sticky
 * ad.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.cell.StickyAdView;

class AdHideRunnable implements Runnable
{
	final ArticleAdListener articleAdListener;
	final StickyAdView ad;
	
	AdHideRunnable(ArticleAdListener articleAdListener, StickyAdView ad)
	{
		this.articleAdListener = articleAdListener;
		this.ad = ad;
	}
	
	public void run()
	{
		// Banner and footer ads are ignored here.
		if (ad == articleAdListener.articleView.stickyAd)
			articleAdListener.articleView.stickyAd.getContainer().setVisibility(View.GONE);
	}
}
