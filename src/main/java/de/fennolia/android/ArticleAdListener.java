/*
 * Forwards StickyAdView selection callbacks to the article screen by posting AdShowRunnable or
 * AdHideRunnable through the activity's runOnUiThread.
 */
package de.fennolia.android;

import de.fennolia.android.cell.ItemListener;
import de.fennolia.android.cell.StickyAdView;

class ArticleAdListener implements ItemListener
{
	final ArticleView articleView;
	
	ArticleAdListener(ArticleView articleView)
	{
		this.articleView = articleView;
	}

	@Override
	public void onItemSelected(StickyAdView item)
	{
		articleView.activity.runOnUiThread(new AdShowRunnable(this, item));
	}

	@Override
	public void onItemDeselected(StickyAdView item)
	{
		// Hiding affects only the sticky ad; see AdHideRunnable.
		articleView.activity.runOnUiThread(new AdHideRunnable(this, item));
	}
}
