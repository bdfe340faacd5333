/*
 * Drives the kiosk tab, the subscription screen, article gating and the trial check through
 * Robolectric against the in-process server. reset() empties that server's e-paper accounts,
 * devices and purchases before each test. The helpers chain: kiosk() launches the app and opens
 * the kiosk tab, month() taps its month row, and download() fetches the free issue from that month
 * screen. cell() and buttons() find views inside those screens. Tests set up access by granting
 * groups to this device's udid() before launch() or before a restore, then check the screen() text
 * dump, started intents, alert messages and download task states.
 */
package de.fennolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.PdfProduct;
import com.obnomex.paylib.ProductType;
import com.obnomex.paylib.StoreProduct;
import com.obnomex.resources.ViewIds;

import de.fennolia.android.model.Article;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Kiosk tab, subscription screen, article access and the trial check, from the launcher's setup. */
@Config(qualifiers = "h1600dp")
public class KioskAboTest extends NewsJobs {

	/**
	 * Runs before every test, because the server is a static field of the base class and keeps
	 * grants and purchases from one test to the next.
	 */
	@Before
	public void reset() {
		server.epaper.accounts.clear();
		server.epaper.devices.clear();
		server.epaper.purchases.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Launches the app and opens the kiosk tab; returns its list. */
	ListView kiosk() {
		launch();
		main.kioskButton.performClick();
		// Switching tabs goes through the shadowed LocalActivityManager, so the kiosk activity is
		// polled until it is current instead of being read at once.
		waitFor(() -> tab() instanceof KioskActivity);
		return (ListView) tab().findViewById(R.id.Kiosk_ListView);
	}

	/** Taps the month row of the kiosk and returns the month screen's list. */
	ListView month(ListView kiosk) {
		// Row 2 is the first month entry; the newest issue sits at row 0 and the saved-articles
		// row at row 1. View, position and id are all that index.
		kiosk.performItemClick(kiosk.getChildAt(2), 2, 2);
		waitFor(() -> front() instanceof KioskDateDialog);
		return (ListView) tab().findViewById(R.id.KioskDate_ListView);
	}

	/**
	 * Each archive row holds two issue cells: cell 1 picks the Cell1 view, and any other number
	 * picks Cell2.
	 */
	static View cell(ListView list, int row, int cell) {
		return list.getChildAt(row).findViewById(cell == 1 ? R.id.KioskArchiveRow_Cell1 : R.id.KioskArchiveRow_Cell2);
	}

	/** Taps the free issue (alone in the month screen without a subscription) and waits for its download. */
	Issue download(ListView month) {
		// Issue 1001 comes from the catalog loaded at init; its download task is what the wait
		// below polls.
		Issue free = App.getInstance().getInitState().getCatalog().getDocumentById(1001);
		cell(month, 1, 1).findViewById(R.id.KioskCell_Image).performClick();
		// The overlay is checked right after the tap, before any looper round has run.
		assertEquals(View.VISIBLE, cell(month, 1, 1).findViewById(R.id.KioskCell_DownloadOverlayLayout).getVisibility());
		// waitFor gives up after 20 s and returns false, which fails the assertion instead of
		// hanging.
		assertTrue(waitFor(() -> App.getInstance().getDownloadTask(free).getState() == 3));
		return free;
	}

	@Test
	public void kioskShowsFirstIssueAndPurchasedMonths() {
		// The grant comes before launch() so that init already sees group 100; the first kiosk row
		// then reads "Laden", where a test without a grant sees "Kaufen".
		server.epaper.grant(udid(), 100, -1, "fennolia-epaper", "E-Paper", "2026-12-01 00:00:00", 3650);
		ListView list = kiosk();
		String s = screen(tab());
		// Row 0 is the newest issue and row 2 the month, whose count of 2 matches the two cells of
		// the month screen.
		assertTrue(s, s.contains("[0] TESTZEITUNG | 02.12.2026 | Laden") && s.contains("[2] 2026 Dezember | 2"));
		month(list);
		s = screen(tab());
		assertTrue(s, s.contains("[1] TESTZEITUNG | 02.12.2026 | Laden | TESTZEITUNG GRATIS | 01.12.2026 | Laden"));
	}

	@Test
	public void kioskRowsFollowARestoredSubscriptionAndTheDownload() {
		ListView list = kiosk();
		assertTrue(screen(tab()).contains("[0] TESTZEITUNG | 02.12.2026 | Kaufen"));
		// Without a grant the tap records a SettingsActivity start instead of downloading.
		list.getChildAt(0).findViewById(R.id.KioskCell_Button).performClick(); // refused: the subscription screen opens
		controller.pause();
		// Robolectric starts no activity by itself, so Settings is built from the intent the tap
		// recorded while the kiosk is paused beneath it.
		ActivityController<SettingsActivity> abo = Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class.getName())).setup();
		// One second of app clock lets Settings push its subscription view before the check.
		later(1000);
		assertTrue(abo.get().container.getCurrentViewController() instanceof AboDialog);
		abo.get().onBackPressed();
		abo.pause().stop().destroy();
		controller.resume(); // back on the kiosk
		// The grant comes only after the first visit, so that visit saw no subscription and the
		// restore below is what brings access.
		server.epaper.grant(udid(), 100, -1, "fennolia-epaper", "E-Paper", "2026-12-01 00:00:00", 3650);
		SettingsActivity s = settings();
		said(() -> tap(top(s), R.id.SettingsContent_RestoreButton));
		// Pause and resume give the kiosk the onResume in which its rows must reflect the restored
		// access.
		controller.pause().resume(); // back from Settings
		assertTrue(screen(tab()), waitFor(() -> screen(tab()).contains("[0] TESTZEITUNG | 02.12.2026 | Laden\n [1] GESPEICHERTE ARTIKEL\n [2] 2026 Dezember | 2")));
		list.getChildAt(0).findViewById(R.id.KioskCell_Button).performClick();
		Issue paid = App.getInstance().getInitState().getCatalog().getDocumentById(1002);
		// The same button now downloads issue 1002; once its task reaches 3, the row reads
		// "Öffnen".
		assertTrue(screen(tab()), waitFor(() -> App.getInstance().getDownloadTask(paid).getState() == 3 && screen(tab()).contains("[0] TESTZEITUNG | 02.12.2026 | Öffnen")));
	}

	@Test
	public void openIssueDownloadsAndOpensInReader() {
		ListView month = month(kiosk());
		download(month);
		cell(month, 1, 1).findViewById(R.id.KioskCell_Button).performClick();
		// The open tap records a PdfActivity intent, and the reader is built from it; the free
		// issue has 4 pages.
		PdfActivity reader = Robolectric.buildActivity(PdfActivity.class, started(PdfActivity.class.getName())).setup().get();
		assertEquals(4, reader.getPageCount());
		reader.findViewById(ViewIds.pdfOverlayThumbGridBtn).performClick();
		Activity index = Robolectric.buildActivity(PdfIndexActivity.class, started(PdfIndexActivity.class.getName())).setup().get();
		// The thumbnail grid fills over several looper rounds, so its count is polled until it
		// matches the reader's 4 pages.
		assertTrue(waitFor(() -> ((GridView) index.findViewById(ViewIds.pdfIndexGrid)).getCount() == 4));
	}

	@Test
	public void issueWithoutAccessOpensSubscriptionScreen() {
		ListView list = kiosk();
		list.getChildAt(0).findViewById(R.id.KioskCell_Button).performClick();
		Intent i = started(SettingsActivity.class.getName());
		assertEquals(100, i.getIntExtra("GROUP_TO_BUY", 0));
		// A refused tap leaves the paid issue's download task at 0, so nothing was fetched.
		assertEquals(0, App.getInstance().getDownloadTask(ABApp.getInstance2().getInitState().getCatalog().getDocumentById(1002)).getState());
		SettingsActivity abo = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
		later(1000);
		assertTrue(abo.container.getCurrentViewController() instanceof AboDialog);
		String s = screen(abo);
		// (?s) lets .* span lines, so the three product titles must appear in this order, each
		// ending its line.
		assertTrue(s, s.matches("(?s).*News-Abo\n.*E-Paper-Abo\n.*News-Abo mit E-Paper\n.*"));
		List<View> buttons = buttons(abo.getWindow().getDecorView(), new ArrayList<View>());
		assertEquals(3, buttons.size());
		for (View b : buttons)
			assertFalse(b.isEnabled());
	}

	/** The product buttons of the subscription screen. */
	static List<View> buttons(View v, List<View> found) {
		// A view is added before its children are walked, so buttons come out in layout order; the
		// tests rely on this when they use index 2 for the third product.
		if (v.getId() == R.id.SingleAboButton)
			found.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			buttons(((ViewGroup) v).getChildAt(i), found);
		// The list is filled in place and returned, so callers can pass a fresh list inline.
		return found;
	}

	/** Opens Settings, taps its subscriptions button and returns the subscription screen. */
	SettingsActivity aboFromSettings() {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.SettingsContent_AbosButton).performClick();
		// One second of app clock lets the subscription screen appear after the tap.
		later(1000);
		return settings;
	}

	@Test
	public void blockingRulesShowTheirMessagesAndBuyNothing() {
		// Two grants are set: an online subscription for group 200 lasting 30 days, and a print
		// product for group 100.
		server.epaper.grant(udid(), 200, -1, "fennolia-online", "Online", null, 30);
		server.epaper.grant(udid(), 100, -1, "PrintAbo.123.456", "Print", null, 365);
		launch();
		SettingsActivity settings = aboFromSettings();
		String s = screen(settings);
		// The online description is formatted with the 30 days of the grant, so the same number
		// appears on screen.
		assertTrue(s, s.contains("Alle Artikel.\n" + main.getString(R.string.NormalAboBuyDescriptionValidAbo, 30))
				&& s.contains("E-Paper.\n" + text(R.string.NormalAboHasValidPrintAbo)) && s.contains(text(R.string.BundleAboHasValidPrintAbo)));
		int[] messages = { R.string.NormalAboBuyDescriptionValidAboMessage, R.string.NormalAboHasValidPrintAboMessage, R.string.BundleAboHasValidPrintAboMessage };
		List<View> buttons = buttons(settings.getWindow().getDecorView(), new ArrayList<View>());
		// Buttons and expected messages pair by index; each tap must show its alert.
		for (int i = 0; i < 3; i++) {
			buttons.get(i).performClick();
			assertEquals(text(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		// Blocked taps must not reach the server as purchases.
		assertTrue(server.epaper.purchases.isEmpty());
	}

	@Test
	public void purchaseResultIsValidatedByTheServer() {
		launch();
		AboDialog abo = (AboDialog) aboFromSettings().container.getCurrentViewController();
		PdfProduct bundle = App.getInstance().getInitState().getPriceData().getEnabledRules().get(0);
		Issue online = App.getInstance().getInitState().getCatalog().getGroupById(200).getLatestDocument();
		StoreProduct bought = new StoreProduct("fennolia-bundle", ProductType.ENTITLED, true);
		bought.setTitle("GPA.1");
		// The store result is built by hand and handed straight to onPurchaseResult, so no store
		// UI is involved.
		abo.onPurchaseResult("fennolia-bundle", bought, true, bundle);
		// waitFor(() -> true) runs exactly one later(1) round before it returns, which gives the
		// posted server call a chance to finish.
		waitFor(() -> true);
		assertEquals(1, server.epaper.purchases.size());
		// The server recorded the purchase, but with no grant behind it, group 200's latest issue
		// stays closed.
		assertFalse(App.getInstance().getAccessCache().accepts(online));
		server.epaper.grant(udid(), 100, -1, "fennolia-bundle", "Kombi", "2026-12-01 00:00:00", 3650);
		// The title is changed before the second call, which is now backed by a bundle grant for
		// group 100.
		bought.setTitle("GPA.2");
		abo.onPurchaseResult("fennolia-bundle", bought, true, bundle);
		waitFor(() -> true);
		// Access to group 200's latest document is the test's measure of whether the bundle took
		// effect.
		assertTrue(App.getInstance().getAccessCache().accepts(online));
		assertTrue(screen(abo.activity).contains("Alle Artikel.\nIhr Kombi-Abo gilt noch"));
		buttons(abo.getView(), new ArrayList<View>()).get(2).performClick();
		// With the bundle valid, its button shows the valid-subscription message instead of
		// buying.
		assertEquals(text(R.string.BundleAboBuyDescriptionValidAboMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Taps the first article on Home. */
	static void tapArticle() {
		ListView home = (ListView) tab().findViewById(R.id.Home_ListView);
		// Row 2 of Home is treated as its first article.
		home.performItemClick(home.getChildAt(2), 2, 2);
	}

	@Test
	public void articleOpensOnlyWithAccessOrAsFavourite() {
		launch();
		tapArticle();
		// Without access the tap records Settings with GROUP_TO_BUY 200, the online group, and
		// Home stays in front.
		assertEquals(200, started(SettingsActivity.class.getName()).getIntExtra("GROUP_TO_BUY", 0));
		assertTrue(front() instanceof HomeView);
		// Marking that same row's article as a favourite in the article cache must let the next
		// tap open it.
		ABApp.getInstance2().getArticleCache().setFavorite((Article) ((HomeView) front()).adapter.getItemAt(2).data, true);
		tapArticle();
		assertTrue(front() instanceof ArticleView);
	}

	@Test
	public void newSubscriptionsLetEveryArticleThrough() {
		// With the init parameter newAbosEnabled set to '1', the article opens with no grant at
		// all.
		withInitData("{'parameters': {'newAbosEnabled': '1'}}");
		launch();
		tapArticle();
		assertTrue(front() instanceof ArticleView);
	}

	@Test
	public void onlineSubscriptionOpensArticles() {
		server.epaper.grant(udid(), 200, -1, "fennolia-online", "Online", "2026-12-01 00:00:00", 3650);
		launch();
		tapArticle();
		assertTrue(front() instanceof ArticleView);
		// No Settings start may have been recorded.
		assertEquals(null, started(SettingsActivity.class.getName()));
	}

	static long trials() {
		// The server logs each request as "METHOD path", so trial calls are matched exactly.
		return server.requests.stream().filter(r -> r.equals("POST /pdf/api/trial")).count();
	}

	@Test
	public void trialCheckedOnceAtInit() {
		// The count is taken as a difference, because the request log may already hold calls from
		// earlier tests.
		long before = trials();
		launch();
		Issue paid = App.getInstance().getInitState().getCatalog().getDocumentById(1002);
		assertFalse(App.getInstance().getAccessCache().accepts(paid));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// The second launch must not add another trial call; two launches give exactly one more.
		launch();
		assertEquals(before + 1, trials());
	}

	@Test
	public void trialSelectedByServerIsRedeemed() {
		// A grant with the probeAbo product makes init redeem a trial, which shows a message
		// formatted with 14 and 14.
		server.epaper.grant(udid(), 100, -1, "probeAbo.fennolia", "Probe", "2026-12-01 00:00:00", 3650);
		launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ProbeAboRedeemedMessage, 14, 14), shadowOf(d).getMessage());
		assertTrue(App.getInstance().getAccessCache().accepts(App.getInstance().getInitState().getCatalog().getDocumentById(1002)));
	}

	@Test
	public void editModeDeletesDownloadedIssues() {
		ListView month = month(kiosk());
		Issue free = download(month);
		// Row 0 of the month screen is its date header, which holds the edit and done buttons.
		month.getChildAt(0).findViewById(R.id.PinnwandDateHeader_EditButton).performClick();
		waitFor(() -> true);
		// In edit mode the image tap is expected to select the issue rather than download it.
		cell(month, 1, 1).findViewById(R.id.KioskCell_Image).performClick();
		month.getChildAt(0).findViewById(R.id.PinnwandDateHeader_DoneButton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.archiveDeleteConfirmMsg), shadowOf(confirm).getMessage());
		// Only the confirmation dialog's positive button goes on to delete.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The task returns to state 0 and its folder must no longer exist.
		assertTrue(waitFor(() -> App.getInstance().getDownloadTask(free).getState() == 0));
		assertFalse(App.getInstance().getDownloadTask(free).getDir().exists());
	}
}
