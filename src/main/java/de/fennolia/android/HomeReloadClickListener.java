/*
 * Reload button handler. It asks the app's favorite channel store to refresh its channels and
 * records a refresh page event. When the app has no store yet, nothing happens.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.FavoriteChannelStore;

class HomeReloadClickListener implements View.OnClickListener {
	final HomeView homeView;
	HomeReloadClickListener(final HomeView homeView) {
		this.homeView = homeView;
	}
	@Override public void onClick(final View v) {
		FavoriteChannelStore store = ABApp.getInstance2().getNewsFeed();
		if (store != null) {
			store.refreshChannels();

			// tracking
			AgofTracker.trackPage(AgofEventType.ViewRefresh, "00", false);
		}
	}
}
