/*
 * Tests the survey SDK's SessionTracker against a StandInServer, which is started on a free port
 * for each test and found through the talrora.server system property. Each test registers the
 * device as a participant, starts a session and waits for the invitation dialog, then presses a
 * button. Afterwards it polls the measures the server recorded for the expected event type. Timing
 * rests on await, which idles the main looper between checks because the SDK works on other
 * threads.
 */
package de.tracking.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.TextView;

import de.a.a.network.ApiClient;
import de.a.a.util.DeviceIdentifiers;
import de.a.a.util.LockChecker;
import de.a.a.util.PreferenceStore;
import de.talrora.sdk.IdRes;
import de.talrora.sdk.InvitationChoice;
import de.talrora.sdk.data.Participation;
import de.talrora.sdk.data.storage.LocalDatabase;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** The survey SDK's session against the stand-in survey API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveySessionTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own server.
	 */
	StandInServer server = new StandInServer();
	Activity activity;

	@Before
	public void setUp() throws Exception {
		// The SDK keeps its preferences and database in statics, which outlive Robolectric's app of a test.
		clear(PreferenceStore.class, "preferences");
		clear(LocalDatabase.class, "instance");
		// Port 0 lets the system choose a free port; start returns the one it got, and the SDK is
		// pointed at it.
		System.setProperty("talrora.server", "http://127.0.0.1:" + server.start(0));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("talrora.server");
		// The database is closed here because setUp only clears the static reference to it.
		LocalDatabase.getInstance(activity).close();
	}

	@Test
	public void sessionStartFetchesParticipantAndShowsInvitation() throws Exception {
		Dialog dialog = invitation();
		assertEquals("Ihre Meinung zählt", ((TextView) dialog.findViewById(IdRes.invitationTitle)).getText().toString());
		// The first request fetches the participant with the app id and library version.
		assertTrue(server.requests.get(0).startsWith("GET /qds/v2/participant?appIdentifier=app-1&libraryVersion=Android_1.2.0"));
		// The SHOW measure is sent after the dialog appears, so it is polled for.
		await(() -> sent("SHOW") != null);
		// The invitation id joins sample S1 and participant P1.
		assertEquals("S1-P1", sent("SHOW").get("surveyInvitationId"));
		assertEquals("P1", sent("SHOW").get("participantIdentifier"));
	}

	@Test
	public void participateOpensTheSurvey() throws Exception {
		invitation().findViewById(IdRes.participateButton).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.getBaseUrl() + "/survey/S1.html", browser.getDataString());
		await(() -> sent("PARTICIPATE") != null);
	}

	@Test
	public void declineIsSent() throws Exception {
		Dialog dialog = invitation();
		dialog.findViewById(IdRes.doNotParticipateButton).performClick();
		// Declining closes the dialog at once; the measure follows asynchronously.
		assertFalse(dialog.isShowing());
		await(() -> sent("DOES_NOT_PARTICIPATE") != null);
	}

	@Test
	public void optOutIsNeverAskedAgain() throws Exception {
		Dialog dialog = invitation();
		dialog.findViewById(IdRes.neverParticipateButton).performClick();
		await(() -> sent("OPT_OUT") != null);
		SessionTracker.startSession();
		// A new session start after opting out must end with the SDK locked.
		await(() -> LockChecker.isLocked(activity));
		// Runs anything still posted, so a new invitation would have appeared before the checks
		// below.
		ShadowLooper.idleMainLooper();
		// The latest dialog is still the dismissed one, so no new invitation was shown.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void failedSendIsQueuedAndSentAtNextStart() throws Exception {
		// The server is stopped first, so sending the measure fails.
		server.stop();
		SessionTracker.initSession(activity, "app-1", false);
		new ApiClient(activity).sendMeasurePoint(Participation.create(InvitationChoice.DOES_NOT_PARTICIPATE, activity));
		// The failed measure waits as one row in the pending table.
		await(() -> DatabaseUtils.queryNumEntries(LocalDatabase.getInstance(activity).getReadableDatabase(), "pending") == 1);
		// The server may come back on another port, so the property is set again before the next
		// start.
		System.setProperty("talrora.server", "http://127.0.0.1:" + server.start(0));
		SessionTracker.startSession();
		await(() -> sent("DOES_NOT_PARTICIPATE") != null);
	}

	/** Starts a session for a device the server has as participant P1 of its sample S1, and waits for the invitation. */
	Dialog invitation() throws Exception {
		// The server lists this device's installation id as participant P1 of sample S1, which
		// makes the session get an invitation.
		server.survey.addParticipant(new DeviceIdentifiers(activity).identifiers.get("installationId"), "P1", "S1");
		SessionTracker.initSession(activity, "app-1", false);
		SessionTracker.startSession();
		await(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	Map<String, String> sent(String type) {
		// The list's lock is held while scanning; the first measure of the given type is returned,
		// or null if there is none.
		synchronized (server.survey.measures) {
			for (Map<String, String> m : server.survey.measures)
				if (type.equals(m.get("measureEventType")))
					return m;
		}
		return null;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Checks up to 500 times, 20 ms apart (about ten seconds), idling the main looper each
		// round so that posted UI work runs.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// If the condition still fails after the last round, the test fails here.
		assertTrue(done.getAsBoolean());
	}

	static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		// The field is static, so there is no target object, and setting it to null drops the
		// SDK's cached instance.
		f.set(null, null);
	}
}
