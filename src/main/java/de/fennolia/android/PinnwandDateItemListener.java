/*
 * Handles clicks in one month's list: article rows open an ArticleView when ABApp.openIfPurchased
 * allows it, and the "more" row loads the next page.
 */
package de.fennolia.android;

import android.view.View;
import android.widget.AdapterView;

import com.obnomex.uilib.clouddialog.NavigationViewContainer;

import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;

class PinnwandDateItemListener implements AdapterView.OnItemClickListener {
	
	final PinnwandDateDialog owner;
	
	PinnwandDateItemListener(PinnwandDateDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Artikel oder Mehr-Zeile ?
		CellItem cellItem = owner.adapter.getItemAt(arg2);
		if (cellItem != null) {
			if ((cellItem.type == CellType.ArticleCell) &&
					(cellItem.data instanceof Article)) {
				Article clicked = (Article)cellItem.data;
				NavigationViewContainer container = owner.getContainer();
				if ((container != null) && (ABApp.openIfPurchased(clicked, owner.activity))) {
					ArticleView article = new ArticleView(owner.activity, clicked);
					container.pushViewController(article, true);
				}
			} else if (cellItem.type == CellType.MoreArticles) {
				// mehr Artikel laden
				owner.adapter.appendArticles(-1);
				owner.adapter.notifyDataSetChanged();
				arg0.requestLayout();
			}
		}
	}
}
