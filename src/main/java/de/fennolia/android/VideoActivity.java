/*
 * Full-screen video player. onCreate reads the URL from the URL_TO_OPEN intent extra, wires
 * listeners and a media controller to an SASVideoView, builds the ad and display configuration,
 * and starts playback at once. The playback position is saved on pause and restored on resume.
 * Each resume records a video play page event built from the AGOF_TAG extra.
 */
package de.fennolia.android;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.smartadserver.android.videolibrary.SASPlayerAdConfig;
import com.smartadserver.android.videolibrary.SASPlayerDisplayConfig;
import com.smartadserver.android.videolibrary.SASVideoView;

import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.SmartAdHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoActivity extends BaseActivity {

	ImageButton closeButton;
	Button errorButton;
	SASVideoView videoView;
	private VideoMediaController mediaController;

	private String videoUrl;
	private SASPlayerAdConfig adConfig;
	private SASPlayerDisplayConfig displayConfig;

	/**
	 * -1 means no position has been saved. onPause sets it, and onResume seeks back only when it
	 * is above -1.
	 */
	int savedPosition = -1;

	// Listener
	private View.OnClickListener clickListener = new VideoCloseListener(this);

	private MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(
			this);

	private MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(
			this);

	private MediaPlayer.OnErrorListener errorListener = new VideoErrorListener(this);

	/**
	 * A null or empty URL shows the error button instead of the video. The error button uses the
	 * same clickListener as the close button.
	 */
	private void onTapConfirmed() {
		if (videoUrl != null && videoUrl.length() > 0) {
			errorButton.setVisibility(View.INVISIBLE);
			videoView.setVisibility(View.VISIBLE);

			videoView.setVideoPath(videoUrl, adConfig);
			videoView.start();

		} else {
			errorButton.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup video url
		videoUrl = getIntent().getStringExtra("URL_TO_OPEN");

		// Load view
		setContentView(R.layout.video_activity);

		closeButton = (ImageButton) findViewById(R.id.Video_CloseButton);
		closeButton.setOnClickListener(clickListener);

		errorButton = (Button) findViewById(R.id.Video_ErrorButton);
		errorButton.setOnClickListener(clickListener);

		videoView = (SASVideoView) findViewById(R.id.Video_VideoView);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnErrorListener(errorListener);
		videoView.setOnCompletionListener(completionListener);

		mediaController = new VideoMediaController(this, this);
		videoView.setMediaController(mediaController);
		mediaController.setAnchorView(videoView);

		// create SmartAdserver adConfiguration
		adConfig = SmartAdHelper.createVideoAdConfig(this);

		// Create display configuration
		displayConfig = new SASPlayerDisplayConfig(
				getString(R.string.VideoAdInfo),
				getString(R.string.VideoAdPrerollCounddown),
				getString(R.string.VideoAdMidrollCounddown),
				getString(R.string.VideoAdPostrollCounddown),
				getString(R.string.VideoAdSkip),
				getString(R.string.VideoAdSkipInfo));
		// Set before onTapConfirmed below starts playback.
		videoView.setPlayerDisplayConfig(displayConfig);

		// start video
		onTapConfirmed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.onPause();
		// The position is read after the player's own onPause and before pause(); onResume seeks
		// back to it.
		savedPosition = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The AGOF_TAG extra is split on '-' and 08 is inserted before its last part. For example,
		// a-b-c becomes a-b-08-c, and x becomes 08-x. Without the extra, null is passed to the
		// tracker.
		String _agofTag = getIntent().getStringExtra("AGOF_TAG");
		if (_agofTag != null) {
			List<String> agofTags = new ArrayList<String>(Arrays.asList(_agofTag.split("-")));
			if (agofTags != null && agofTags.size() >= 1) {
				agofTags.add(agofTags.size() - 1, "08");
				_agofTag = TextUtils.join("-", agofTags);
			}
		}
		AgofTracker.trackPage(AgofEventType.VideoPlay, _agofTag, true);

		videoView.onResume();
		// Seeks only when a position was saved and the player reports that it can seek forward.
		if ((savedPosition > -1) && videoView.canSeekForward()) {
			videoView.seekTo(savedPosition);
		}
	}

}
