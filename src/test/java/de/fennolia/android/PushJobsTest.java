/*
 * These tests cover push registration through registerPush(), and GCM receive intents handed
 * directly to GCMIntentService. They also cover an install referrer broadcast that must reach
 * Adjust and d360's request queue, and AGOFService counting started settings screens, which stops
 * once its setting is switched off. Shared alert, tap and service helpers come from the base
 * class.
 */
package de.fennolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adjust.sdk.Adjust;
import com.obnomex.pushlib.PushClient;

import de.d360.android.sdk.v2.storage.SQLHelper;
import de.fennolia.android.model.AGOFService;
import de.infonline.lib.IOLSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Push registration and messages, the install referrer, AGOF activity tracking. */
public class PushJobsTest extends NewsJobs {

	@Test
	public void deviceRegistersForPushAndAMessageShowsANotificationThatOpensTheApp() {
		launch();
		// The push server's entry for this device's udid carries the app id that the app
		// registered with.
		assertEquals("fennolia-news-android", registerPush().get("appid"));
		assertTrue(PushClient.getInstance().hasToken());

		// The activity is paused first, so the message arrives while no screen of the app is
		// resumed.
		controller.pause();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Eilmeldung");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 2);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's PendingIntent keeps its intent; it must open the main tab activity
		// and carry the push message.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainTabActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("Eilmeldung", opens.getStringExtra("message"));
	}

	@Test
	public void aPushWithoutAnAlertShowsNoNotification() {
		launch();
		controller.pause();
		// The push carries only content-available, with no message to show.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("apps", "{\"content-available\":1}");
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 2).get();
		// The service stopping itself marks the push as handled, so an empty notification list is
		// final.
		assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void installReferrerReachesD360AndAdjust() {
		// d360 sends the network's type name with each event; Robolectric's default network has none
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// d360 sends this type name with each event, so it is set to match a real Wi-Fi network.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		Intent i = new Intent("com.android.vending.INSTALL_REFERRER").setPackage("de.fennolia.android").putExtra("referrer", "utm_source=test");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		waitFor(() -> true);
		// The referrer is recorded before launch.
		assertEquals("utm_source=test", Adjust.referrer);
		launch(); // d360 queues its attribution event at the first resume
		// d360 keeps its requests in an SQLite table; exactly one queued payload must contain the
		// referrer.
		assertEquals(1, DatabaseUtils.queryNumEntries(SQLHelper.getInstance().getDatabase(), "requestQueue", "payload LIKE '%utm_source=test%'"));
	}

	@Test
	public void agofServiceCountsStartedScreensOnlyWhileEnabled() {
		launch();
		// One created service receives every AGOF intent, so its counts carry over from step to
		// step.
		ServiceController<AGOFService> agof = Robolectric.buildService(AGOFService.class).create();
		run(agof);
		// The count after launch is the baseline, so only the settings screens are measured.
		int before = IOLSession.startedActivities;
		ActivityController<SettingsActivity> s = Robolectric.buildActivity(SettingsActivity.class).setup();
		run(agof);
		// A started settings screen adds one to the count.
		assertEquals(before + 1, IOLSession.startedActivities);
		s.pause().stop();
		run(agof);
		// Pausing and stopping the screen brings the count back to the baseline.
		assertEquals(before, IOLSession.startedActivities);
		tap(top(s.get()), R.id.SettingsContent_AGOFSetting);
		run(agof);
		// Tapping the AGOF setting switches tracking off and ends the session.
		assertFalse(IOLSession.sessionActive);
		Robolectric.buildActivity(SettingsActivity.class).setup();
		run(agof);
		// While tracking is off, a newly started settings screen leaves the count unchanged.
		assertEquals(before, IOLSession.startedActivities);
	}

	private static void run(ServiceController<AGOFService> agof) {
		// services() empties the service start queue and keeps only AGOFService intents; each one
		// is passed to the same service as a new start command.
		for (Intent i : services(AGOFService.class.getName()))
			agof.withIntent(i).startCommand(0, 1);
	}
}
