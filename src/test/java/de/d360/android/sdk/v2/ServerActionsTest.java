/*
 * Tests how the SDK carries out actions sent by the d360 server. Two overlays are covered: one at
 * first start whose image click runs a deeplink, and one announced for the next start whose close
 * button opens a URL. The tests also cover client config, ping and debug actions, and a push
 * message shown as a notification whose tap runs a deeplink. Actions are queued on the server
 * under "next", or under an app instance id, before the SDK asks for them. The links field
 * records, in order, the deeplinks that the SDK hands to its callback.
 */
package de.d360.android.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServerActionsTest extends D360Test {
	List<String> links = new ArrayList<String>();

	/**
	 * Serves a 40 by 30 PNG and an overlay definition JSON that points at it, and returns the
	 * definition's URL. The definition maps one event name to one action and its value, for
	 * example "click" to openDeeplink.
	 */
	String overlayDefinition(String event, String action, String value) throws Exception {
		String image = asset("image.png", "image/png", png(40, 30));
		return asset("overlay", "application/json", utf8("{\"data\":{\"backgroundColor\":\"#102030\",\"dedicatedImage\":\"" + image + "\",\"events\":{\""
				+ event + "\":{\"action\":\"" + action + "\",\"value\":\"" + value + "\"}}}}"));
	}

	@Test
	public void overlayOfTheFirstStartShowsTheImageAndAClickRunsTheDeeplink() throws Exception {
		D360Sdk.setDeeplinkCallback(links::add);
		// The assetId given here comes back as the overlayId data of ovl_OverlayOpened.
		api.queue("next", action("action", "displayOverlay", "assetUrl", overlayDefinition("click", "openDeeplink", "fennolia://abo"), "assetId", "o-1"));
		registered();
		ImageView image = overlay.get().findViewById(R.id.overlayImageView);
		// A width of 40 matches the PNG served by overlayDefinition, so the overlay shows the
		// server's image.
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The server's lastRecipient text must contain the quoted key osName.
		assertTrue(api.lastRecipient.contains("\"osName\""));
		image.performClick();
		// Running the services after the click lets the deeplink callback and the click event be
		// handled before the assertions.
		run();
		assertEquals(List.of("fennolia://abo"), links);
		assertEquals("o-1", data("ovl_OverlayOpened", "overlayId"));
		assertNotNull(event("ovl_OverlayClicked"));
	}

	@Test
	public void announcedOverlayShowsAtTheNextStartAndClosesToItsUrl() throws Exception {
		registered();
		background();
		// The action is queued under this app instance's id rather than "next", and it is marked
		// to show at the next start.
		api.queue(D360SdkInternalCore.getD360SharedPreferences().getAppInstanceId(),
				action("action", "displayOverlay", "assetUrl", overlayDefinition("close", "openUrl", "https://example.org/abo"), "when", "nextStart"));
		D360Sdk.trackEventWithParameters("TrackView", null); // its answer says notifications wait
		run();
		// The first batch the server holds must contain "confirmed", and the batch's receipt must
		// arrive as an event.
		assertTrue(api.batches.values().iterator().next().contains("confirmed"));
		assertNotNull(event("ann_NotificationBatchReceived"));
		// Opening again counts as the next start, so the SDK starts the overlay activity again,
		// and that activity is built here.
		open();
		overlay = started();
		ViewGroup layout = overlay.get().findViewById(R.id.overlayImageLayout);
		layout.getChildAt(layout.getChildCount() - 1).performClick(); // the close button
		run();
		assertNotNull(event("ovl_OverlayCloseButtonClicked"));
		// Closing starts an activity whose data is the URL from the definition.
		assertEquals("https://example.org/abo", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void clientConfigPingAndDebugActionsRun() throws Exception {
		// The indirectOpen section sets 600 seconds, which is read back from shared preferences
		// after the flush.
		api.queue("next", action("action", "updateClientConfig", "configSection", "indirectOpen", "params", action("indirectOpenTimeSeconds", 600)));
		api.queue("next", action("action", "sdkPing"));
		api.queue("next", action("action", "sendDebugEvent"));
		registered();
		flush();
		assertEquals(600, D360SdkInternalCore.getD360SharedPreferences().getDefaultIndirectOpenTimeout());
		assertNotNull(event("sdk_Pong"));
		// The debug event must report the same appInstanceId that is stored locally.
		assertEquals(D360SdkInternalCore.getD360SharedPreferences().getAppInstanceId(), data("dbg_SdkValuesList", "appInstanceId"));
	}

	@Test
	public void pushShowsANotificationInTheBackgroundWhoseTapRunsTheDeeplink() throws Exception {
		D360Sdk.setDeeplinkCallback(links::add);
		registered();
		background();
		// One push intent carries a single showNotification action whose tap opens a deeplink. It
		// is reused below to test a duplicate.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("d360", "true")
				.putExtra("senderId", "s-1").putExtra("campaignId", "c-1").putExtra("actions", "[{\"action\":\"showNotification\","
						+ "\"assetType\":\"notification\",\"assetId\":\"n-1\",\"subject\":\"Neue Ausgabe\",\"message\":\"Jetzt lesen\","
						+ "\"assetAction\":\"openDeeplink\",\"assetValue\":\"fennolia://issue/1\"}]");
		app.sendBroadcast(push);
		run();
		// The notification is looked up under id 101, and its title must be the action's subject.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals("Neue Ausgabe", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("s-1", data("psh_PushReceived", "senderId"));
		// The same push is sent a second time to trigger dbg_DuplicatedPushReceived. The
		// registration broadcast then stores its token as the GCM registration id.
		app.sendBroadcast(push);
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra("registration_id", "token-1"));
		run();
		assertNotNull(event("dbg_DuplicatedPushReceived"));
		assertEquals("token-1", D360SdkInternalCore.getD360SharedPreferences().getGcmRegistrationId());
		// Building an activity from the intent saved in the notification's PendingIntent stands
		// for the tap. Starting and resuming the SDK on that activity delivers the deeplink and
		// sends the push's campaign id.
		activity = Robolectric.buildActivity(Activity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		D360Sdk.start(activity);
		D360Sdk.onResume(activity);
		run();
		assertEquals(List.of("fennolia://issue/1"), links);
		assertEquals("c-1", data("ntf_AppOpenedByNotification", "campaignId"));
	}
}
