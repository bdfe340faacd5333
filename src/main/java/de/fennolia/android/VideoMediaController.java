/*
 * Media controller for the video screen that hides and shows the activity's close button together
 * with its own playback controls.
 */
package de.fennolia.android;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

class VideoMediaController extends MediaController
{
	/**
	 * Needed to reach the activity's closeButton field.
	 */
	final VideoActivity videoActivity;
	
	public VideoMediaController(VideoActivity videoActivity, Context context)
	{
		super(context);
		this.videoActivity = videoActivity;
	}
	
	@Override
	public void hide()
	{
		super.hide();
		videoActivity.closeButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void show(int timeout)
	{
		super.show(timeout);
		videoActivity.closeButton.setVisibility(View.VISIBLE);
	}
}
