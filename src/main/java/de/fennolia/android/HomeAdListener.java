/*
 * Passes ad selection and deselection events from the home screen's ad views to the UI thread,
 * where the shown and hidden runnables change the layout.
 */
package de.fennolia.android;

import de.fennolia.android.cell.ItemListener;
import de.fennolia.android.cell.StickyAdView;

class HomeAdListener implements ItemListener {
	
	final HomeView homeView;
	
	HomeAdListener(HomeView homeView) {
		this.homeView = homeView;
	}

	
	@Override
	public void onItemSelected(final StickyAdView banner) {
		homeView.activity.runOnUiThread(new HomeAdShownRunnable(this, banner));
	}

	@Override
	public void onItemDeselected(final StickyAdView banner) {
		homeView.activity.runOnUiThread(new HomeAdHiddenRunnable(this, banner));
	}
}
