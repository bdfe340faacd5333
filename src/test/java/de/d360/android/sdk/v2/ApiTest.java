/*
 * Checks against the d360 API of the StandInServer that several kinds of data reach the server:
 * CRM data, test-group subscriptions, privacy field tracking and the event tracking state. It also
 * checks that a boot intent resends device data after a locale change. A third test shows that
 * banners set up by server actions appear inline in a fragment and full screen in an activity of
 * their own. Each test registers first and flushes before it reads what the server recorded, so
 * that queued requests have been sent.
 */
package de.d360.android.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.d360.android.sdk.v2.D360Sdk.PrivacyConfig;
import de.d360.android.sdk.v2.banner.D360BannerFragment;
import de.d360.android.sdk.v2.broadcast.D360BootReceiver;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ApiTest extends D360Test {
	/**
	 * Reads the server's CRM record stored under kind, a slash and the id the SDK keeps for that
	 * kind. The id is the app instance id from shared preferences for "appInstance" and the device
	 * id from external storage for "device". Any other kind uses the person id. For example,
	 * crm("device") reads api.crm under "device/" followed by the device id.
	 */
	Map<String, Object> crm(String kind) {
		String id = kind.equals("appInstance") ? D360SdkInternalCore.getD360SharedPreferences().getAppInstanceId()
				: kind.equals("device") ? D360SdkInternalCore.getExternalStorage().getDeviceId() : D360SdkInternalCore.getExternalStorage().getPersonId();
		return api.crm.get(kind + "/" + id);
	}

	@Test
	public void crmDataTestGroupsTrackingStateAndPrivacyReachTheServer() throws Exception {
		// Hardware id tracking is switched on before registration, and the device record is then
		// expected to carry hardwareId. The carrier name is left alone and must stay untracked.
		PrivacyConfig.updateFieldTrackState(PrivacyConfig.HARDWARE_ID, true);
		D360Sdk.requestForTestId(true);
		registered();
		assertTrue(D360Sdk.getTestId().startsWith("test-"));
		assertTrue(PrivacyConfig.isFieldTracked(PrivacyConfig.HARDWARE_ID));
		assertFalse(PrivacyConfig.isFieldTracked(PrivacyConfig.MOBILE_CARRIER_NAME));
		assertTrue(crm("device").containsKey("hardwareId"));
		D360Sdk.updateCrmData(D360Sdk.CRM_OBJECT_PERSON, "abo", "premium");
		D360Sdk.updateCrmData(D360Sdk.CRM_OBJECT_APPINSTANCE, new JSONObject().put("push", true));
		D360Sdk.subscribeToTestGroup("beta");
		// After this call the TrackView event must not reach the server, while an
		// sdk_SdkDoNotTrack event must.
		D360Sdk.setTrackEventsState(false, true);
		D360Sdk.trackEventWithParameters("TrackView", null);
		flush();
		assertEquals("premium", crm("person").get("abo"));
		assertEquals(true, crm("appInstance").get("push"));
		// The subscribed group name arrives as the groupName data of test_SubscribeToTestGroup.
		assertEquals("beta", data("test_SubscribeToTestGroup", "groupName"));
		assertNotNull(event("sdk_SdkDoNotTrack"));
		assertNull(event("ev_TrackView"));
	}

	@Test
	public void bootReportsAChangedDevice() throws Exception {
		registered();
		flush();
		// Switching the qualifiers to German after the first flush changes the language the device
		// reports, so the boot receiver has a change to send.
		RuntimeEnvironment.setQualifiers("de-rDE");
		// The receiver is called directly with a boot intent rather than through a broadcast.
		new D360BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		flush();
		assertEquals("de", crm("device").get("language"));
	}

	@Test
	public void bannersShowInlineAndFullScreen() throws Exception {
		String image = asset("banner.png", "image/png", png(20, 10));
		String html = asset("banner.html", "text/html", utf8("<html><body>Abo</body></html>"));
		// The inline definition carries a click URL, and the full-screen one carries an HTML URL.
		// Both point at the same served PNG.
		String inline = asset("inline", "application/json", utf8("{\"status\":\"ok\",\"campaign_id\":\"b-1\",\"image_url\":\"" + image + "\",\"click_url\":\"https://example.org/b\"}"));
		String full = asset("full", "application/json", utf8("{\"status\":\"ok\",\"campaign_id\":\"b-2\",\"image_url\":\"" + image + "\",\"html_url\":\"" + html + "\"}"));
		// Two updateClientConfig actions are queued under "next" before registration. They bind
		// the home placement to the inline definition and the splash placement to the full-screen
		// one.
		api.queue("next", action("action", "updateClientConfig", "configSection", "banner", "params", action("banner.source", "miyuki", "banner.placement", "home", "banner.external.campaign.url", inline)));
		api.queue("next", action("action", "updateClientConfig", "configSection", "banner", "params", action("banner.source", "miyuki", "banner.placement", "splash", "banner.external.campaign.url", full)));
		registered();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		D360BannerFragment fragment = new D360BannerFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		D360Sdk.Ads.displayBanner("splash", fragment);
		// The splash banner is shown by starting an activity, so the test waits until one has been
		// started and then builds it.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		ViewGroup screen = started().get().findViewById(R.id.banner_activity_layout);
		await(() -> screen.getChildCount() > 1);
		screen.getChildAt(0).performClick(); // the image; the close button follows it
		// After the click, the first child is a WebView that has loaded the HTML asset's URL.
		assertEquals(html, shadowOf((WebView) screen.getChildAt(0)).getLastLoadedUrl());
		D360Sdk.Ads.displayBanner("home", fragment);
		ViewGroup box = host.findViewById(R.id.banner_fragment_layout);
		await(() -> box.getChildCount() > 0);
		box.getChildAt(0).performClick();
		// Clicking the inline banner starts an activity whose data is the click URL from the
		// inline definition.
		assertEquals("https://example.org/b", shadowOf(app).getNextStartedActivity().getDataString());
		flush();
		assertNotNull(event("bnr_BannerParametersUpdated"));
		assertNotNull(event("bnr_BannerOpened"));
		assertNotNull(event("bnr_BannerClicked"));
	}
}
