/*
 * On the UI thread, puts the empty home screen into its loading state: progress bar shown, reload
 * button hidden.
 */
package de.fennolia.android;

import android.view.View;

class HomeShowLoadingRunnable implements Runnable {
	final HomeView homeView;
	HomeShowLoadingRunnable(final HomeView homeView) {
		this.homeView = homeView;
	}
	@Override public void run() {
		homeView.progressBar.setVisibility(View.VISIBLE);
		homeView.reloadButton.setVisibility(View.GONE);
	}
}
