/*
 * Bridges StickyAdView selection callbacks to ChannelDialog by posting AdLoadedRunnable or
 * AdHiddenRunnable through the activity's runOnUiThread, so the view changes run on the main
 * thread whichever thread reports the ad.
 */
package de.fennolia.android;

import de.fennolia.android.cell.ItemListener;
import de.fennolia.android.cell.StickyAdView;

class AdListener implements ItemListener {

	final ChannelDialog channelDialog;
	
	AdListener(ChannelDialog channelDialog) {
		this.channelDialog = channelDialog;
	}

	@Override
	public void onItemSelected(final StickyAdView ad) {
		channelDialog.activity.runOnUiThread(new AdLoadedRunnable(this, ad));
	}

	@Override
	public void onItemDeselected(final StickyAdView ad) {
		channelDialog.activity.runOnUiThread(new AdHiddenRunnable(this, ad));
	}

}
