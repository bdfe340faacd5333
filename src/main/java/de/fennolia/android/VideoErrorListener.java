/*
 * On a playback error, swaps the video view for the error button and returns true, marking the
 * error handled so no completion callback follows.
 */
package de.fennolia.android;

import android.media.MediaPlayer;
import android.view.View;

class VideoErrorListener implements MediaPlayer.OnErrorListener {

	final VideoActivity video;

	VideoErrorListener(VideoActivity activity) {
		this.video = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.video.errorButton.setVisibility(View.VISIBLE);
		this.video.videoView.setVisibility(View.GONE);

		return true;
	}
}
