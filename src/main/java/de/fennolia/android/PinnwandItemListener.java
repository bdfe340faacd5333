/*
 * Handles clicks on the favorites overview. Month rows push a PinnwandDateDialog for that month,
 * and article rows push an ArticleView when ABApp.openIfPurchased allows it; other rows are
 * ignored.
 */
package de.fennolia.android;

import android.view.View;
import android.widget.AdapterView;

import com.obnomex.uilib.clouddialog.NavigationViewContainer;

import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;

import java.util.Date;

class PinnwandItemListener implements AdapterView.OnItemClickListener {

	final PinnwandDialog owner;
	
	PinnwandItemListener(PinnwandDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Listenelement geklickt
		CellItem cellItem = owner.adapter.getItemAt(arg2);
		if (cellItem != null) {
			// The instanceof check guarantees a non-null Date, which the month dialog formats for
			// tracking.
			if ((cellItem.type == CellType.GroupedItemsDateCell) &&
					(cellItem.data instanceof Date)) {
				// Liste dieses Monats anzeigen
				Date selectedDate = (Date)cellItem.data;
				NavigationViewContainer container = owner.getContainer();
				if (container != null) {
					PinnwandDateDialog dialog = new PinnwandDateDialog(owner.activity, selectedDate);
					container.pushViewController(dialog, true);
				}
			} else if ((cellItem.type == CellType.ArticleCell) &&
					(cellItem.data instanceof Article)) {
				// Artikel anzeigen
				Article clicked = (Article)cellItem.data;
				NavigationViewContainer container = owner.getContainer();
				// Short-circuit evaluation means openIfPurchased is only called when a container
				// exists.
				if ((container != null) && (ABApp.openIfPurchased(clicked, owner.activity))) {
					ArticleView article = new ArticleView(owner.activity, clicked);
					container.pushViewController(article, true);
				}
			}
		}
	}
}
