/*
 * Handles taps on the channel's article list. A MoreArticles row expands the list, and an article
 * row opens the article when the purchase check allows it.
 */
package de.fennolia.android;

import android.view.View;
import android.widget.AdapterView;

import com.obnomex.uilib.clouddialog.NavigationViewContainer;

import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.Article;

class ChannelItemClickListener implements AdapterView.OnItemClickListener {

	final ChannelDialog channelDialog;
	
	ChannelItemClickListener(ChannelDialog channelDialog) {
		this.channelDialog = channelDialog;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Rows for which getItemAt returns null are ignored, as are rows of other cell types such
        // as the ad cells.
        CellItem item = channelDialog.adapter.getItemAt(position);
        if (item != null) {
        	if (item.type == CellType.MoreArticles) {
       			// rebuildItems rebuilds the adapter's rows, notifyDataSetChanged redraws them and
       			// requestLayout refits the list; the expansion then counts as a new page view.
       			channelDialog.adapter.rebuildItems();
       			channelDialog.adapter.notifyDataSetChanged();
       			l.requestLayout();
       			AgofTracker.trackPage(AgofEventType.ViewAppeared, channelDialog.channel.getIvwCode(), false);
        	} else if (item.type == CellType.ArticleCell && item.data instanceof Article) {
        		Article article = (Article)item.data;

                // navigate to article
                NavigationViewContainer container = channelDialog.getContainer();
                // Nothing opens while the dialog has no navigation container, and only a true
                // result from ABApp.openIfPurchased pushes the animated ArticleView.
                if (container != null) {
                    boolean open = ABApp.openIfPurchased(article, channelDialog.activity);
                    if (open) {
                    	container.pushViewController(new ArticleView(channelDialog.activity, article), true);
                    }
                }
        	}
        }
	}

}
