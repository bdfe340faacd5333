/*
 * Pinnwand button handler that records a click, flips the article's favorite state in the article
 * cache and refreshes the button caption.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.model.ArticleStore;

class PinnwandClickListener implements View.OnClickListener
{	
	final ArticleView articleView;
	
	PinnwandClickListener(ArticleView articleView)
	{
		this.articleView = articleView;
	}
	
	public void onClick(View view)
	{
		ABApp.getInstance2().getPurchaseStore().trackEvent("click", "articleToPinnwand", articleView.article.getId()	+ "", 0);
		
		ArticleStore store = ABApp.getInstance2().getArticleCache();
		// With no article cache the click is only tracked, and the favorite state and caption stay
		// as they are.
		if (store != null) {
			if (store.isFavorite(articleView.article))
				store.setFavorite(articleView.article, false);
			else
				store.setFavorite(articleView.article, true);
			articleView.updatePinnwandButton();
		}
	}
}
