/*
 * After a successful load, rebuilds the home list from the feed store and asks the list view for a
 * new layout.
 */
package de.fennolia.android;

class HomeListRefreshRunnable implements Runnable {
	final HomeView homeView;
	HomeListRefreshRunnable(final HomeView homeView) {
		this.homeView = homeView;
	}
	@Override public void run() {
		homeView.onDestroy();
		homeView.listView.requestLayout();
	}
}
