package de.fennolia.android;

import android.view.View;

class HomeEmptyStateRunnable implements Runnable {
	final HomeView homeView;
	HomeEmptyStateRunnable(final HomeView homeView) {
		this.homeView = homeView;
	}
	@Override public void run() {
		// Refresh channels
		homeView.adapter.refreshChannels();
		// After a failed load, the list still shows if channels remain. The reload button appears
		// only when none are left.
		if (homeView.adapter.getChannelCount() > 0) {
			// Hide empty layout again because channels are available
			homeView.emptyLayout.setVisibility(View.GONE);
		} else {
			// Show empty layout with reload button
			homeView.progressBar.setVisibility(View.GONE);
			homeView.reloadButton.setVisibility(View.VISIBLE);
			homeView.emptyLayout.setVisibility(View.VISIBLE);
		}
	}
}
