/*
 * Plays a SASVideoView through a whole playback in which the ad page serves neither a preroll nor
 * a postroll. It checks that the content video plays and that the view's own completion listener
 * fires only after the postroll break has ended. The test starts a StandInServer and points the
 * sas.video.server property at it. It then loads the player page and makes, by hand, each call
 * that the page's script would make.
 */
package com.smartadserver.android.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import de.fennolia.android.model.SmartAdHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StandInServer;

/** The video view with pre- and postroll asked from the stand-in ad player page, which serves none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SASVideoViewTest {

	@Test
	public void playsTheContentVideoWhenNoAdIsServed() throws Exception {
		StandInServer server = new StandInServer();
		// The value that start returns follows the colon, so it is the port of every URL built
		// from base.
		String base = "http://127.0.0.1:" + server.start(0);
		// The property is set before the view is created and cleared in finally, so no later test
		// in the same JVM sees it.
		System.setProperty("sas.video.server", base + "/video");
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			SASVideoView view = new SASVideoView(activity, (AttributeSet) null);
			activity.setContentView(view);
			AtomicBoolean completed = new AtomicBoolean();
			view.setOnCompletionListener(mp -> completed.set(true));
			SASPlayerAdConfig adConfig = SmartAdHelper.createVideoAdConfig(activity);
			view.setVideoPath(base + "/video/content.mp4", adConfig);
			ShadowWebView page = shadowOf(view.mInternalWebView);
			// The page's load callbacks are fired by hand because Robolectric's WebView does not
			// finish a load on its own.
			page.performSuccessfulPageLoadClientCallbacks();
			view.start();

			// The page is requested with the ad config's network id as its only query parameter.
			assertEquals(SASVideoView.HTML_PLAYER_URL + "?nwid=" + adConfig.networkId, page.getLastLoadedUrl());
			// Robolectric's WebView runs no script: the calls that the stand-in page's script makes are made here.
			SASVideoView.JavascriptBridge script = (SASVideoView.JavascriptBridge) page.getJavascriptInterface("sasNativePlayer");
			script.setAdPlayerReady(true);
			ShadowVideoView video = shadowOf(view.getInternalVideoView());
			MediaPlayer player = new MediaPlayer();
			// Preparing the content video with a bare MediaPlayer and then idling the main looper
			// lets the view post its script call. The assertion after it checks only that some
			// javascript: URL was loaded.
			video.getOnPreparedListener().onPrepared(player);
			ShadowLooper.idleMainLooper();
			assertTrue(page.getLastLoadedUrl().startsWith("javascript:"));
			script.resumeMainPlayer(); // PLUGIN_MEDIA_BEGIN: no preroll

			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
			assertEquals(base + "/video/content.mp4", video.getVideoURIString());
			// The content video has ended, yet the listener has not run: the view holds back
			// completion until the postroll break ends.
			video.getOnCompletionListener().onCompletion(player);
			assertFalse(completed.get());
			script.adBreakEnd("postroll"); // PLUGIN_MEDIA_END: no postroll
			assertTrue(completed.get());
		} finally {
			// Stopping the server and clearing the property in finally keeps a failed assertion
			// from leaking either one into other tests.
			server.stop();
			System.clearProperty("sas.video.server");
		}
	}
}
