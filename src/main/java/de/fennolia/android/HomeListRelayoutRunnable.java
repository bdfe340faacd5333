/*
 * After a feed state change, rebuilds the home list from the store and asks the list view for a
 * new layout.
 */
package de.fennolia.android;

class HomeListRelayoutRunnable implements Runnable {
	final HomeView homeView;
	HomeListRelayoutRunnable(final HomeView homeView) {
		this.homeView = homeView;
	}
	@Override public void run() {
		homeView.onDestroy();
		homeView.listView.requestLayout();
	}
}
