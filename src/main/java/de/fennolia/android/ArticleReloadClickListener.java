/*
 * Reload button handler that starts a new load of the shown article and records a refresh page
 * event, unless a load is already running.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;

class ArticleReloadClickListener implements View.OnClickListener
{
	final ArticleView articleView;
	
	ArticleReloadClickListener(ArticleView articleView)
	{
		this.articleView = articleView;
	}
	
	@Override
	public void onClick(View view)
	{
		if (!articleView.article.isLoading()) {
			articleView.article.load();
			AgofTracker.trackPage(AgofEventType.ViewRefresh, articleView.article.getIvwCode(), true);
		}
	}
}
