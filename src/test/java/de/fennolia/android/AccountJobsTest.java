/*
 * Drives the settings screens against the epaper part of the StandInServer. Most tests launch the
 * app, open settings, tap into a sub-screen and compare what said returns with the app's string
 * resources. Server records are set up before an action or checked after it. The SSO test posts
 * its forms straight to the server with post. The lapsed-id test changes global flags and resets
 * them in finally.
 */
package de.fennolia.android;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.UserSession;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.resources.ViewIds;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings: voucher, restore, app id screen; the app-id question when the id has lapsed at init. */
public class AccountJobsTest extends NewsJobs {

	@Test
	public void voucherRefusesShortCodesRedeemsKnownOnesAndFailsUnknownOnes() {
		launch();
		SettingsActivity s = settings();
		tap(top(s), R.id.SettingsContent_GutscheinButton);
		View v = top(s);
		type(v, R.id.SettingsGutschein_GutscheinCodeEditText, "1234567");
		// A seven-character code is refused with the too-short message.
		assertEquals(text(R.string.gutschein_code_failed_too_short), said(() -> tap(v, R.id.SettingsGutschein_SendButton)));
		// Only a voucher added to the server redeems; the unknown code gets the plain failure
		// message.
		server.epaper.addVoucher("GUT-2026-X");
		type(v, R.id.SettingsGutschein_GutscheinCodeEditText, "GUT-2026-X");
		assertEquals(text(R.string.gutschein_code_completed), said(() -> tap(v, R.id.SettingsGutschein_SendButton)));
		type(v, R.id.SettingsGutschein_GutscheinCodeEditText, "GUT-0000-Y");
		assertEquals(text(R.string.gutschein_code_failed), said(() -> tap(v, R.id.SettingsGutschein_SendButton)));
	}

	@Test
	public void restoreBringsBackWhatTheServerHolds() {
		launch();
		Issue issue = ABApp.getInstance2().getInitState().getCatalog().getGroupById(100).getDocumentById(1002);
		// Before the grant, the access cache refuses this issue.
		assertFalse(ABApp.getInstance2().getAccessCache().accepts(issue));
		// The server grants access for this device's cache key, and tapping restore must make the
		// same issue accessible.
		server.epaper.grant(UserSession.getInstance().getCacheKey(), 100, -1, "fennolia-epaper", "E-Paper", "2026-12-01 00:00:00", 30);
		SettingsActivity s = settings();
		assertEquals(text(R.string.abo_restore_comlpeted), said(() -> tap(top(s), R.id.SettingsContent_RestoreButton)));
		assertTrue(ABApp.getInstance2().getAccessCache().accepts(issue));
	}

	/** Posts the SSO form as the login page's WebView does; returns the redirect's target or else the page. */
	static String post(String url, String form) throws Exception {
		// Redirects are not followed, so a 3xx answer returns its Location header. Any other
		// answer returns the whole body, because the \A delimiter makes the stream one token.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Integer division turns any status from 300 to 399 into 3; for example, 302 / 100 is 3.
		if (c.getResponseCode() / 100 == 3)
			return c.getHeaderField("Location");
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void ssoRegistersAndLogsInOnlyWithTheRightPassword() throws Exception {
		launch();
		String login = App.getInstance().getSsoSession().getLoginUrl(), as = "&email=leser@example.org&password=";
		// Registration posts to the login URL with /login replaced by /register, using this
		// device's cache key as udid. The SSO session must accept the redirect target it returns.
		String done = post(login.replace("/login", "/register"), "udid=" + UserSession.getInstance().getCacheKey() + as + "geheim");
		assertTrue(done, App.getInstance().getSsoSession().handleLoginRedirect(done));
		assertTrue(waitFor(() -> App.getInstance().getSsoSession().isLoggedIn()));
		// A wrong password returns the page with the error text, while the right password, even
		// with another udid, gets the same redirect as registration.
		assertTrue(post(login, "udid=x" + as + "falsch").contains("Passwort ist falsch"));
		assertEquals(done, post(login, "udid=x" + as + "geheim"));
	}

	@Test
	public void appIdScreenMovesTheDeviceMailsTheIdAndUnregisters() {
		launch();
		String udid = UserSession.getInstance().getCacheKey(), other = server.epaper.account("other-device").uid;
		SettingsActivity s = settings();
		tap(top(s), R.id.SettingsContent_AppIdButton);
		View v = top(s);
		// Dropping the first character makes the id one shorter than a full uid, and that is
		// refused as too short.
		type(v, R.id.Settings_AppId_EditText, other.substring(1));
		assertEquals(text(R.string.settAppIdEnterIdTooShort), said(() -> tap(v, R.id.Settings_AppId_RegisterButton)));
		type(v, R.id.Settings_AppId_EditText, other);
		assertEquals(text(R.string.settAppIdDeviceRegisterSuccess), said(() -> tap(v, R.id.Settings_AppId_RegisterButton)));
		assertEquals(other, ((TextView) v.findViewById(R.id.Settings_AppId_AppIdTextView)).getText().toString());
		// After registering, the server maps this device's udid to the other account's uid, and
		// the screen shows that uid.
		assertEquals(other, server.epaper.devices.get(udid));

		tap(v, R.id.Settings_AppId_SendEmailButton);
		// The mail button starts an ACTION_SENDTO intent whose text contains the id.
		assertTrue(started(Intent.ACTION_SENDTO).getStringExtra(Intent.EXTRA_TEXT).contains(other));

		// Each unregister button asks first, and the positive answer carries it out and reports
		// success.
		assertEquals(text(R.string.settAppIdSureUnregisterDevice), said(() -> tap(v, R.id.Settings_AppId_UnregisterButton)));
		assertEquals(text(R.string.settAppIdUnregisterDeviceSuccess), said(() -> answer(BUTTON_POSITIVE)));
		assertEquals(text(R.string.settAppIdSureUnregisterAllDevices), said(() -> tap(v, R.id.Settings_AppId_UnregisterAllButton)));
		assertEquals(text(R.string.settAppIdUnregisterAllDevicesSuccess), said(() -> answer(BUTTON_POSITIVE)));
		assertFalse(server.epaper.devices.containsKey("other-device"));
	}

	/** Status 3 (lapsed id) comes only from the app-id check at init, which runs in sandbox mode. */
	@Test
	public void lapsedAppIdAtInitAsksForTheOldIdAndActivatesIt() {
		// Both flags are global, so finally resets them whether or not the test passes.
		server.epaper.lapsed = true;
		AppConfig.sandboxMode = true;
		try {
			// The question appears while MainTabActivity is built; main and controller are
			// assigned inside the lambda so they refer to that activity.
			AlertDialog ask = alert(() -> main = (controller = Robolectric.buildActivity(MainTabActivity.class).setup()).get());
			assertEquals(text(R.string.settAppIdEnterId), ((TextView) ask.findViewById(ViewIds.gsdMessageText)).getText().toString());
			String id = server.epaper.devices.get(UserSession.getInstance().getCacheKey());
			((TextView) ask.findViewById(ViewIds.gsdEditText)).setText("B" + id.substring(1));
			answer(BUTTON_POSITIVE);
			assertTrue(waitFor(ask::isShowing));
			assertEquals(text(R.string.settAppIdEnterIdInvalid), ((TextView) ask.findViewById(ViewIds.gsdMessageText)).getText().toString());
			((TextView) ask.findViewById(ViewIds.gsdEditText)).setText(id.toLowerCase());
			answer(BUTTON_POSITIVE);
			assertTrue(waitFor(() -> ABApp.getInstance2().getInitState().getStatus() == 1));
			assertEquals(id, UserSession.getInstance().getStoredAccountUid());
		} finally {
			AppConfig.sandboxMode = server.epaper.lapsed = false;
		}
	}
}
