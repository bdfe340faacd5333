/*
 * Handles taps on the home list according to the cell type and its attached data. A loading cell
 * starts loading its news channel. A channel header or footer opens a ChannelDialog, and an
 * article cell opens an ArticleView; both are pushed onto the home view's navigation container
 * with animation. Taps on other cells do nothing.
 */
package de.fennolia.android;

import android.view.View;
import android.widget.AdapterView;

import com.obnomex.uilib.clouddialog.NavigationViewContainer;
import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.NewsChannel;

class HomeItemClickListener implements AdapterView.OnItemClickListener {
	
	final HomeView homeView;
	
	HomeItemClickListener(HomeView homeView) {
		this.homeView = homeView;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CellItem item = homeView.adapter.getItemAt(position);
		// Positions that have no cell item are ignored.
		if (item == null) {
			return;
		}

		if (item.type == CellType.LoadingCell && item.data instanceof NewsChannel) {
			NewsChannel channel = (NewsChannel) item.data;
			// Skipped while a load is running, so repeated taps start no second load.
			if (!channel.isLoading()) {
				channel.load(false);
			}
		} else if ((item.type == CellType.NewsChannelHeader || item.type == CellType.NewsChannelFooter) && item.data instanceof NewsChannel) {
			// Show channel dialog
			NewsChannel channel = (NewsChannel) item.data;
			NavigationViewContainer nvc = homeView.getContainer();
			// Without a navigation container there is nothing to push onto, so the tap is dropped.
			if (nvc != null) {
				ViewController channelDialog = new ChannelDialog(homeView.activity, channel);
				nvc.pushViewController(channelDialog, true);
			}
		} else if (item.type == CellType.ArticleCell && item.data instanceof Article) {
			Article article = (Article) item.data;
			NavigationViewContainer nvc = homeView.getContainer();
			// The container check runs first. openIfPurchased is called only when a container
			// exists, and the article opens only when that call returns true.
			if (nvc != null && ABApp.openIfPurchased(article, homeView.activity)) {
				ViewController articleViewController = new ArticleView(homeView.activity, article);
				nvc.pushViewController(articleViewController, true);
			}
		}
	}
}
