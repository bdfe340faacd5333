/*
 * Receives the article a cell reports on click; RemovableArticleCell may pass null.
 */
package de.fennolia.android.cell;

import de.fennolia.android.model.Article;

public interface ArticleClickListener {
	public void onArticleClick(final Article article);
}
