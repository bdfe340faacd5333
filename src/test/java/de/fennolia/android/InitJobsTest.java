/*
 * Checks what the app shows at init, in a German locale, depending on the init data passed through
 * withInitData before the main activity is built. A plain first start opens the tutorial. A
 * message dialog with hello, update and end-of-life pages holds the tutorial back until it is
 * dismissed. A higher minimum version forces an update, and enough user interactions bring a rate
 * prompt.
 */
package de.fennolia.android;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.obnomex.resources.ViewIds;
import com.obnomex.uilib.InAppMessageDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the app shows at init as the server's data says: tutorial, messages, forced update, rate prompt. */
@Config(qualifiers = "de-rDE")
public class InitJobsTest extends NewsJobs {

	@Test
	public void firstStartWithoutMessagesOpensTheTutorial() {
		launch();
		assertNotNull(started(TutorialActiviy.class.getName()));
	}

	@Test
	public void helloUpdateAndEndOfLifeMessagesShowAtInit() {
		withInitData(MESSAGES);
		launch();
		Dialog d = latestDialog();
		assertTrue(d instanceof InAppMessageDialog && d.isShowing());
		assertTrue(page(d, ViewIds.HelloMessageDialog_HelloWebView).contains("<title>Info"));
		assertTrue(page(d, ViewIds.HelloMessageDialog_UpdateWebView).contains("<title>Impressum"));
		assertTrue(page(d, ViewIds.HelloMessageDialog_EOLWebView).contains("<title>Datenschutz"));
		// The tutorial is not started while the message dialog shows; after dismissal and one
		// waitFor round it is.
		assertNull(started(TutorialActiviy.class.getName()));
		d.dismiss();
		waitFor(() -> true);
		assertNotNull(started(TutorialActiviy.class.getName()));
	}

	/**
	 * Takes the data last loaded into the dialog's WebView and decodes it as MIME Base64 into
	 * UTF-8 text. The MIME decoder also accepts line breaks in the data.
	 */
	private static String page(Dialog d, int id) {
		String data = shadowOf((WebView) d.findViewById(id)).getLastLoadData().data;
		return new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
	}

	@Test
	public void higherMinimumVersionForcesTheUpdate() {
		// A minimum version of 99.0 makes the alert appear while the main activity is being built.
		withInitData("{'minAndroidAppVersion': '99.0', 'androidStoreLink': 'market://details?id=de.fennolia.android'}");
		assertEquals("Bitte aktualisieren Sie die App.", message(alert(() -> main = (controller = Robolectric.buildActivity(MainTabActivity.class).setup()).get())));
		// The positive button opens the store link from the init data, and the activity is
		// finishing.
		answer(BUTTON_POSITIVE);
		assertEquals("market://details?id=de.fennolia.android", started(Intent.ACTION_VIEW).getDataString());
		assertTrue(com.obnomex.p4p.App.getInstance().getActivity().isFinishing());
	}

	@Test
	public void ratePromptAfterItsThresholdOffersRateLaterAndNever() {
		withInitData("{'ratePopup': true}");
		launch();
		controller.pause().resume();
		NavigationActivity tab = tab();
		// none is the latest alert before any interaction, so an entry equal to none means that no
		// new prompt came.
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog(), seen[] = new AlertDialog[7];
		for (int i = 0; i < 7; i++) {
			tab.onUserInteraction();
			waitFor(() -> true);
			seen[i] = ShadowAlertDialog.getLatestAlertDialog();
		}
		// seen[i] holds the latest alert after i + 1 interactions. seen[3] after the fourth is
		// still none, and seen[4] to seen[6] come from the fifth to seventh.
		assertSame(none, seen[3]); // the 5th interaction brings the first prompt, each further one another
		AlertDialog later = seen[4], rate = seen[5], never = seen[6];
		assertTrue(later != none && rate != later && never != rate);
		// After rate-later on the first prompt, one more interaction brings no new alert: the
		// latest is still never.
		click(later, BUTTON_NEUTRAL);
		tab.onUserInteraction();
		waitFor(() -> true);
		assertSame(never, ShadowAlertDialog.getLatestAlertDialog());
		started("");
		click(rate, BUTTON_POSITIVE);
		assertEquals("market://details?id=de.fennolia.android", started(Intent.ACTION_VIEW).getDataString());
		// The never button starts no view intent.
		click(never, BUTTON_NEGATIVE);
		assertNull(started(Intent.ACTION_VIEW));
	}
}
