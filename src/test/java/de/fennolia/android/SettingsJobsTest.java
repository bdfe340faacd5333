/*
 * Robolectric tests that drive the settings screen in the German locale through the NewsJobs
 * helpers. Each test launches the app, opens settings and taps a row by its view id. It then
 * checks what that row leads to: a started activity's web view, the privacy HTML, a dialog, the
 * server's push state, stored toggles or the Facebook session.
 */
package de.fennolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.facebook.Session;
import com.obnomex.resources.ViewIds;
import com.obnomex.uilib.InAppMessageDialog;

import de.fennolia.android.model.AGOFService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings: tutorial, privacy, hello and in-app messages, push, AGOF and analytics toggles, Facebook logout. */
@Config(qualifiers = "de-rDE")
public class SettingsJobsTest extends NewsJobs {

	@Test
	public void tutorialAndPrivacyShowTheirPages() {
		launch();
		SettingsActivity s = settings();
		tap(top(s), R.id.SettingsContent_TutorialButton);
		// Robolectric only records a started activity, so the tutorial is built here from the
		// intent that started(...) gives for its class and is run through setup.
		TutorialActiviy t = Robolectric.buildActivity(TutorialActiviy.class, started(TutorialActiviy.class.getName())).setup().get();
		// The expected page is the asset bundled in the APK, read back through the web view
		// shadow's last loaded URL.
		assertEquals("file:///android_asset/tutorial.html", shadowOf((WebView) t.findViewById(R.id.Impressum_WebView)).getLastLoadedUrl());
		tap(top(s), R.id.SettingsContent_DatenschutzButton);
		// the server's newer privacy page (init) has replaced the bundled one
		String page = shadowOf((WebView) top(s).findViewById(R.id.SettingsDatenschutz_WebView)).getLastLoadDataWithBaseURL().data;
		// The page is passed as the assertion message, so a failure prints the HTML that was
		// actually loaded.
		assertTrue(page, page.contains("Diese Testumgebung speichert"));
	}

	@Test
	public void aTutorialTheServerNoLongerOffersGivesWayToTheBundledOne() throws Exception {
		// This writes a previously downloaded tutorial into the external files folder, where a
		// server-provided tutorial would be kept.
		File old = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".tutorial/index.html");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "<html>old</html>".getBytes(StandardCharsets.UTF_8));
		// The init data names no tutorial, so the file written above is one the server no longer
		// offers.
		withInitData("{'messageActive': 1, 'helloMessages': {}}");
		launch();
		SettingsActivity s = settings();
		tap(top(s), R.id.SettingsContent_TutorialButton);
		TutorialActiviy t = Robolectric.buildActivity(TutorialActiviy.class, started(TutorialActiviy.class.getName())).setup().get();
		// Even though the old file exists on disk, the bundled asset is loaded.
		assertEquals("file:///android_asset/tutorial.html", shadowOf((WebView) t.findViewById(R.id.Impressum_WebView)).getLastLoadedUrl());
	}

	@Test
	public void helloMessagesAndInAppMessagesOpenFromSettings() {
		withInitData(MESSAGES, MESSAGE_FILE);
		launch();
		SettingsActivity s = settings();
		// The dialog shown at startup is kept so that the hello dialog opened by the tap can be
		// told apart from it.
		Dialog atInit = latestDialog();
		tap(top(s), R.id.SettingsContent_HelloMessageButton);
		Dialog hello = latestDialog();
		assertTrue(hello != atInit && hello instanceof InAppMessageDialog);
		// The hello message dialog must offer its EOL button.
		assertEquals(View.VISIBLE, hello.findViewById(ViewIds.HelloMessageDialog_EOLButton).getVisibility());
		tap(top(s), R.id.SettingsContent_InAppMessageButton);
		waitFor(() -> true);
		assertTrue(latestDialog() != hello);
		assertEquals("Neu: die Wochenendausgabe", ((TextView) latestDialog().findViewById(ViewIds.inAppMsgTxt)).getText().toString());
	}

	@Test
	public void pushToggleSetsTheServersStateAndShowsWhatTheServerSays() {
		launch();
		// The returned map is the server's record of this device's push state, which the test
		// reads and also changes directly.
		Map<String, String> onServer = registerPush();
		CheckedTextView push = top(settings()).findViewById(R.id.SettingsContent_PushSetting);
		// The toggle is only checked once it is enabled and shows the server's current state.
		assertTrue(waitFor(() -> push.isEnabled() && push.isChecked()));
		push.performClick();
		// Unchecking the toggle must reach the server as state "false".
		assertTrue(waitFor(() -> "false".equals(onServer.get("state"))));
		// When the server's state is changed behind the app's back, a newly opened settings view
		// must show it checked again. So the toggle mirrors the server, not a local value.
		onServer.put("state", "true");
		CheckedTextView again = top(settings()).findViewById(R.id.SettingsContent_PushSetting);
		assertTrue(waitFor(again::isChecked));
	}

	@Test
	public void agofAndAnalyticsTogglesAreKept() {
		launch();
		View v = top(settings());
		tap(v, R.id.SettingsContent_AGOFSetting);
		tap(v, R.id.SettingsContent_GoogleAnalyticsSetting);
		// Running the queued AGOFService lets its work on the changed toggle finish before
		// settings is reopened.
		runServices(AGOFService.class.getName());
		View again = top(settings());
		// One tap each leaves both toggles unchecked in a freshly opened view, so the new values
		// were stored rather than held only by the old view.
		assertFalse(((CheckedTextView) again.findViewById(R.id.SettingsContent_AGOFSetting)).isChecked());
		assertFalse(((CheckedTextView) again.findViewById(R.id.SettingsContent_GoogleAnalyticsSetting)).isChecked());
	}

	@Test
	public void facebookLogoutClosesTheSession() {
		launch();
		// A session with a dummy application id is made the active one, so the logout row has a
		// session to close.
		Session session = new Session.Builder(main).setApplicationId("1234567890").build();
		Session.setActiveSession(session);
		SettingsActivity s = settings();
		// The text that said(...) captures during the tap must be the Facebook setting message.
		assertEquals(text(R.string.facebook_setting_message), said(() -> tap(top(s), R.id.SettingsContent_FacebookButton)));
		assertTrue(session.isClosed());
	}
}
