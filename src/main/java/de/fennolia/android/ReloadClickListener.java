/*
 * Reload button handler for ChannelDialog. It starts a channel load and logs a refresh page view,
 * but only when no load is already running, so repeated taps start a single load.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;

class ReloadClickListener implements View.OnClickListener {

	final ChannelDialog channelDialog;
	
	ReloadClickListener(ChannelDialog channelDialog) {
		this.channelDialog = channelDialog;
	}

	@Override
	public void onClick(View view) {
		if (!channelDialog.channel.isLoading()) {
			channelDialog.channel.load(false);
			AgofTracker.trackPage(AgofEventType.ViewRefresh, channelDialog.channel.getIvwCode(), false);
		}
	}

}
