/*
 * Finishes the video activity when its close view is tapped.
 */
package de.fennolia.android;

import android.view.View;

class VideoCloseListener implements View.OnClickListener {

	final VideoActivity video;

	VideoCloseListener(VideoActivity activity) {
		this.video = activity;
	}

	@Override
	public void onClick(View v) {
		this.video.finish();
	}
}
