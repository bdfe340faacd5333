/*
 * Tests the SDK's first start and its events against the d360 server. It covers registration from
 * the overlay activity and sessions across open, background and reopen. It also shows that a
 * custom event tracked before first start is dropped, while one that fails at the server is kept
 * and retried. A last test carries an install referrer into the CRM data and into an attribution
 * event.
 */
package de.d360.android.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.d360.android.sdk.v2.broadcast.D360InstallReceiver;
import de.d360.android.sdk.v2.storage.SQLHelper;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class StartAndEventsTest extends D360Test {
	@Test
	public void firstStartRegistersTheInstallationFromTheOverlayActivity() throws Exception {
		registered();
		// The first activity the SDK starts is the overlay, and its performAction extra tells it
		// to run firstStart.
		assertEquals("firstStart", overlay.getIntent().getStringExtra("performAction"));
		assertFalse(D360Sdk.isOverlayVisible()); // closed, as no action came
		assertTrue(D360Sdk.isFirstStartAttempted());
		String id = D360SdkInternalCore.getD360SharedPreferences().getAppInstanceId();
		assertEquals("2.0.16build4", api.crm.get("appInstance/" + id).get("sdkVersion"));
		assertTrue(api.crm.containsKey("device/" + D360SdkInternalCore.getExternalStorage().getDeviceId()));
		assertEquals("fennolia-d360-key", D360SdkInternalCore.getD360SharedPreferences().getCustomerName());
	}

	@Test
	public void openAndCloseAreTrackedInSessions() throws Exception {
		// The session lasts 1 second and only app_AppOpened prolongs it; the sleep below relies on
		// that length.
		api.queue("next", action("action", "updateClientConfig", "configSection", "businessSession",
				"params", action("sessionTimeSeconds", 1, "eventNamesProlongingSession", List.of("app_AppOpened"))));
		registered();
		flush();
		assertNotNull(event("app_AppOpened"));
		assertEquals(1, ((Number) data("sdk_SessionStart", "sessionCounter")).intValue());
		background();
		assertEquals("background", data("app_AppClosed", "nextState"));
		// 2100 ms is more than twice the 1-second session time, so the session has lapsed by the
		// reopen. That produces sdk_SessionEnd and a session counter of 2.
		Thread.sleep(2100);
		open();
		flush();
		assertNotNull(event("sdk_SessionEnd"));
		assertEquals(2, D360SdkInternalCore.getD360SharedPreferences().getSessionCounter());
	}

	@Test
	public void customEventsAreDroppedBeforeFirstStartThenQueuedSentAndRetried() throws Exception {
		open();
		// This event is tracked before registration, and the last assertion checks that it never
		// reaches the server.
		D360Sdk.trackEventWithParameters("TrackEarly", null);
		registered();
		flush();
		// The server answers the next request with status 500, so TrackView fails once and stays
		// in requestQueue with errorCount 1.
		api.failStatus = 500;
		api.failCount = 1;
		D360Sdk.trackEventWithParameters("TrackView", new JSONObject().put("channel", "sport"));
		run();
		SQLiteDatabase db = SQLHelper.getInstance().getDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "requestQueue", "errorCount=1 AND payload LIKE '%ev_TrackView%'"));
		assertNull(event("ev_TrackView"));
		db.execSQL("UPDATE requestQueue SET nextTryAfter=NULL"); // the back-off has passed
		flush();
		assertEquals("sport", data("ev_TrackView", "channel"));
		// The request that finally succeeds reports its earlier failure as errorCnt 1 in meta, and
		// the queue table is empty afterwards.
		assertEquals(1, ((Number) ((Map<?, ?>) event("ev_TrackView").get("meta")).get("errorCnt")).intValue());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "requestQueue"));
		assertNull(event("ev_TrackEarly"));
	}

	@Test
	public void installReferrerIsRegisteredAndAttributed() throws Exception {
		// The referrer intent is handed to the receiver before the SDK is started or registered.
		new D360InstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
		registered();
		flush();
		String id = D360SdkInternalCore.getD360SharedPreferences().getAppInstanceId();
		assertEquals("utm_source=news", api.crm.get("appInstance/" + id).get("installReferrer"));
		assertEquals("utm_source=news", data("app_InstallationAttribution", "installReferrer"));
		assertEquals("Google Play Store", data("app_InstallationAttribution", "appStore"));
	}
}
