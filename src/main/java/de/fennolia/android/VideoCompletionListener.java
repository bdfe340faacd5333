/*
 * Finishes the video activity as soon as playback completes, so the screen closes on its own at
 * the end.
 */
package de.fennolia.android;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	final VideoActivity video;

	VideoCompletionListener(VideoActivity activity) {
		this.video = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.video.finish();
	}
}
