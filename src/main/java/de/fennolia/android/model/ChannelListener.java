/*
 * Callbacks for each phase of a channel load, each receiving the affected channel.
 */
package de.fennolia.android.model;

public interface ChannelListener {
	void onChannelStarted(NewsChannel channel);

	void onChannelFailed(NewsChannel channel);

	void onChannelSucceeded(NewsChannel channel);

	void onChannelFinished(NewsChannel channel);
}
