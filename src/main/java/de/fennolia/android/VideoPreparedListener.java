/*
 * Accepts the player's prepared event and does nothing with it.
 */
package de.fennolia.android;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	final VideoActivity video;

	VideoPreparedListener(VideoActivity activity) {
		this.video = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// NOP
	}
}
