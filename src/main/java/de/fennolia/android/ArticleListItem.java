/*
 * Article list entry holding a cell type and data, plus the row view last built for it.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;

class ArticleListItem extends CellItem
{
	final ArticleView articleView;
	/**
	 * Null until getView builds a row; reset by clearItemViews.
	 */
	public View cachedView = null;
	
	public ArticleListItem(ArticleView articleView, CellType type, Object data)
	{
		super(type, data);
		this.articleView = articleView;
	}
}
