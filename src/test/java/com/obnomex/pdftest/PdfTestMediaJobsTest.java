/*
 * Drives the PDF test app's reader, archive and file-opener screens under Robolectric and checks
 * what each user action starts or changes. Robolectric does not run started activities, so most
 * tests take the next started Intent from a shadow and build the target activity from it by hand.
 * The tests rely on inherited helpers such as launch, read, issue, tap, cell, archive and waitFor,
 * and on idle and touch from PdfTestJobsTest. onForcedUpdate starts its own server with altered
 * init data and restores the pdftest.server property afterwards. tapItem turns a media item's
 * page-relative bounds into a down and up touch pair on the page view.
 */
package com.obnomex.pdftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.article.MediaItem;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.pdf.PdfArticleViewActivity;
import com.obnomex.pdf.PdfHTML5Activity;
import com.obnomex.pdf.PdfIndexActivity;
import com.obnomex.pdf.PdfPPDService;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.GalleryRect;
import com.obnomex.pdf.engine.PdfView;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/** The PDF test app's media, preview, page-by-page, archive-edit, menu and file-opener jobs. */
public class PdfTestMediaJobsTest extends PdfTestHost {

	@Test
	public void mediaItemsOnPageOneOpenTheirViewers() {
		PdfReaderActivity r = read(launch(), 1001);
		// Rendering page 1 launches its HTML5 item at once; the viewer shows its unzipped index page.
		Intent html5 = shadowOf(r).getNextStartedActivity();
		PdfHTML5Activity h = Robolectric.buildActivity(PdfHTML5Activity.class, html5).setup().get();
		WebView web = (WebView) h.findViewById(ViewIds.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// Both conditions must hold, so a url that has the right suffix but names no unzipped file
		// on disk still fails.
		assertTrue(url, url.endsWith("/html5_1_zip/index.html") && new File(Uri.parse(url).getPath()).isFile());
		// Its own pages load in place, other links go to a browser.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.replace("index", "next")));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/"));
		// The true return above goes with the viewer starting an Intent that carries the external
		// url as its data.
		assertEquals("http://example.org/", shadowOf(h).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url); // a load error: its dialog closes the viewer
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Lets the work posted by the dialog click run before isFinishing is checked.
		PdfTestJobsTest.idle(100);
		assertTrue(h.isFinishing());

		PdfView page = PdfTestJobsTest.page(r);
		// The bitmap has the view's own size, so the draw lays out the whole page.
		Bitmap bm = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(bm)); // places the media items on the page
		// getItems(0) reads page index 0, the first page; items are then picked by their index in
		// this list.
		List<MediaItem> items = r.getContentHandler().getItems(0);

		tapItem(page, items.get(0)); // article: the viewer with its font size buttons
		ActivityController<PdfArticleViewActivity> c = Robolectric.buildActivity(PdfArticleViewActivity.class, shadowOf(r).getNextStartedActivity()).setup();
		// Gives the pager time to load its first article before its WebView is read.
		PdfTestJobsTest.idle(500);
		WebView text = (WebView) ((ViewGroup) c.get().findViewById(ViewIds.pdfArticleViewPager)).getChildAt(0);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Neue Brücke eröffnet"));
		c.get().findViewById(ViewIds.pdfArticleFontMin).performClick();
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("font-size:100%"));
		c.get().findViewById(ViewIds.pdfArticleFontMax).performClick();
		c.get().findViewById(ViewIds.pdfArticleFontMax).performClick();
		// The minimum gives 100%, and two steps up from it give 160%, which the preference below
		// stores as level 2.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("font-size:160%"));
		c.pause().stop(); // the size is kept for the next article
		assertEquals(2, c.get().getSharedPreferences("pdfAV", 0).getInt("pdfAvFontSize", -1));

		tapItem(page, items.get(2)); // link
		Intent link = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link resolves against the base url held in the pdftest.server system property.
		assertEquals(System.getProperty("pdftest.server") + "/pdf/info.html", link.getDataString());

		tapItem(page, items.get(4)); // gallery: opens full screen, the next tap closes it
		assertNotNull(GalleryRect.getInstance());
		tapItem(page, items.get(4));
		assertNull(GalleryRect.getInstance());

		tapItem(page, items.get(3)); // page link to page 3
		// Page 3 is pager index 2, because pager items count from 0.
		assertEquals(2, pager(r).getCurrentItem());
	}

	@Test
	public void pageByPageDownloadReachesTheReaderAndTheIndex() {
		PdfReaderActivity r = read(launch(), 1003);
		r.findViewById(ViewIds.pdfOverlayThumbGridBtn).performClick();
		PdfIndexActivity index = Robolectric.buildActivity(PdfIndexActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
		// A one-slot array, so the anonymous observer can count the adapter's change
		// notifications.
		int[] changes = new int[1];
		((GridView) index.findViewById(ViewIds.pdfIndexGrid)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Robolectric runs no started service: run the one the reader started.
		Intent ppd = shadowOf(r.getApplication()).getNextStartedService();
		assertEquals(PdfPPDService.class.getName(), ppd.getComponent().getClassName());
		// Flags 0 and start id 1; the service runs its command in the test's process.
		Robolectric.buildService(PdfPPDService.class, ppd).create().startCommand(0, 1);
		TextView progress = (TextView) r.findViewById(ViewIds.pdfReaderInclPPDBar).findViewById(ViewIds.ppdProgressTextView);
		// The progress text reaches "3 / 3" once all three pages of 1003 are stored.
		waitFor("all pages", () -> "3 / 3".equals(progress.getText().toString()));
		File dir = r.getPdfDir();
		// Each page is stored as id.page.pdf, with pages counted from 1.
		for (int n = 1; n <= 3; n++)
			assertTrue(new File(dir, "1003." + n + ".pdf").isFile());
		assertTrue(changes[0] > 0);
	}

	@Test
	public void thePreviewOfASubscriptionIssueEndsWithTheBuyDialog() {
		PdfTestMainActivity a = launch();
		Issue paid = issue(1002);
		// The result of isFinished is ignored; the call is made only for its side effect of
		// starting the download.
		App.getInstance().getDownloadTaskForFile(paid).obtainDownloader(true).isFinished(); // starts the download
		waitFor("the preview", () -> App.getInstance().getDownloadTaskForFile(paid).getState() == 3);
		assertTrue(a.tryOpenIssue(paid, 0, true));
		Intent preview = shadowOf(a).getNextStartedActivity();
		// The preview Intent limits the reader to a single page.
		assertEquals(1, preview.getIntExtra("PDF_PREVIEW_MAX_PAGES", -1));
		PdfReaderActivity r = Robolectric.buildActivity(PdfReaderActivity.class, preview).setup().get();
		waitFor("the preview end dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(r.getText(StringIds.pdfPreviewModePopupTitle), shadowOf(end).getTitle());
		end.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // no thanks: the preview stays open
		PdfTestJobsTest.idle(100);
		// Both conditions must be false: the dialog is closed and the reader stays open.
		assertFalse(end.isShowing() || r.isFinishing());
		// The negative click dismissed the dialog, so it is shown again to test the other button.
		end.show();
		end.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // buy: the reader closes
		PdfTestJobsTest.idle(100);
		assertTrue(r.isFinishing());
	}

	@Test
	public void aLongTapOpensWithZoomOptionsAndEditDeletesADownloadedIssue() {
		PdfTestMainActivity a = launch();
		tap(a, 1001);
		waitFor("download of 1001", () -> App.getInstance().getDownloadTask(issue(1001)).getState() == 3);
		GridView grid = archive(a).gridView;
		// longTap returns the listener's result, so false means no options were offered.
		assertFalse(longTap(a, 1002)); // not downloaded: no options
		assertTrue(longTap(a, 1001));
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(1); // landscape 50% zoom on; portrait is on from the group
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PdfTestJobsTest.idle(100);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("pdfLandscape50zoom", false) && open.getBooleanExtra("pdfPortrait50zoom", false));

		File pdf = new File(App.getInstance().getDownloadTask(issue(1001)).getDir(), "1001.pdf");
		// The adapter is kept so the wait below can detect a reload by object identity.
		Object shown = grid.getAdapter();
		a.findViewById(ViewIds.archEditBtn).performClick();
		tap(a, 1002); // not downloaded: not selectable
		tap(a, 1001); // selects it
		// Only 1001 is selected, because the tap on 1002 was ignored.
		assertEquals(1, archive(a).selectionController.selection.size());
		a.findViewById(ViewIds.archEditConfirmBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the delete", () -> !pdf.exists() && grid.getAdapter() != shown); // the grid is reloaded
		// After the delete, the download task falls back to state 0.
		assertEquals(0, App.getInstance().getDownloadTask(issue(1001)).getState());
		// The edit button is visible again once the edit mode ends.
		assertEquals(View.VISIBLE, a.findViewById(ViewIds.archEditBtn).getVisibility());
	}

	@Test
	public void aForcedUpdateShowsTheUpdateDialogAndItsOkTheForceUpdateCheckReport() throws Exception {
		// No extra fields are given, so the init data has no store link.
		onForcedUpdate("", a -> {
			AlertDialog report = ShadowAlertDialog.getLatestAlertDialog(); // no store link: the report follows
			assertEquals("ForceUpdateCheck test results", shadowOf(report).getTitle());
			assertTrue(shadowOf(report).getMessage().toString().contains("4.1.11 --> 4.1.1\n"));
		});
	}

	@Test
	public void aForcedUpdateWithAStoreLinkOpensTheStoreAndEndsTheApp() throws Exception {
		// The fields end with a comma, because they are inserted directly after the appId pair and
		// before the rest of the JSON.
		onForcedUpdate("\"androidStoreLink\": \"market://details?id=de.fennolia.android\",", a -> {
			assertEquals("market://details?id=de.fennolia.android", shadowOf(a).getNextStartedActivity().getDataString());
			assertTrue(a.isFinishing());
		});
	}

	/** Starts the app on a server whose init data asks for app version 99 (plus the given fields) and taps the update dialog's OK. */
	static void onForcedUpdate(String fields, Consumer<PdfTestMainActivity> then) throws Exception {
		StandInServer s = new StandInServer();
		s.start(0);
		// Reads the init data once; the route below rewrites it for every request.
		String init = new String(Files.readAllBytes(new File(s.data, "pdf/companies_v2.json").toPath()), StandardCharsets.UTF_8);
		// ${server} becomes the base of each request, and minAndroidAppVersion 99.0 is inserted
		// after appId, so the running app is older than required.
		s.route("/pdf/companies_v2.json", c -> c.send(200, "application/json", init.replace("${server}", c.base)
				.replace("\"appId\": \"P4PDemoAndroid\",", "\"appId\": \"P4PDemoAndroid\", \"minAndroidAppVersion\": \"99.0\"," + fields).getBytes(StandardCharsets.UTF_8)));
		// setProperty returns the previous value, which the finally block puts back.
		String server = System.setProperty("pdftest.server", s.getBaseUrl());
		try {
			device();
			PdfTestMainActivity a = Robolectric.buildActivity(PdfTestMainActivity.class).setup().get();
			// The wait ends only when the latest dialog shows the app's update prompt text.
			waitFor("the update dialog", () -> "Bitte aktualisieren Sie die App.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			PdfTestJobsTest.idle(100);
			then.accept(a);
		} finally {
			System.setProperty("pdftest.server", server);
			s.stop();
		}
	}

	@Test
	public void theFileOpenerOpensAPdfFileFromAViewIntent() {
		device();
		// The PDF lies inside the unzipped folder of issue 1002 under CATALOG.
		File pdf = new File(CATALOG + "/files/1002/1002.zip/1002.pdf").getAbsoluteFile();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
		ResolveInfo opener = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		// The manifest must route a PDF view Intent to FileOpenerActivity.
		assertEquals(FileOpenerActivity.class.getName(), opener.activityInfo.name);
		FileOpenerActivity f = Robolectric.buildActivity(FileOpenerActivity.class, view).setup().get();
		assertEquals(pdf.getPath(), ((TextView) f.findViewById(ViewIds.filePathTextView)).getText().toString());
		f.findViewById(ViewIds.pdfLandscape50ZoomCheckBox).performClick();
		f.findViewById(ViewIds.openButton).performClick();
		Intent open = shadowOf(f).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("pdfLandscape50zoom", false));
		PdfReaderActivity r = Robolectric.buildActivity(PdfReaderActivity.class, open).setup().get(); // never destroyed
		waitFor("the reader's pages", () -> pager(r).getAdapter() != null);
		// The opened file has three pages.
		assertEquals(3, pager(r).getAdapter().getCount());
	}

	@Test
	public void anAnnouncedUpdateDownloadsOnceAndThenTheIssueOpens() {
		PdfTestMainActivity a = launch();
		tap(a, 1001);
		waitFor("download of 1001", () -> App.getInstance().getDownloadTask(issue(1001)).getState() == 3);
		// the server's catalog announces a newer PDF of 1001
		ReflectionHelpers.setField(issue(1001), "pdfUpdate", new Date());
		App.getInstance().getReportStore().clearCache();
		archive(a).reloadArchive();
		assertEquals(View.VISIBLE, cell(a, 1001).findViewById(ViewIds.archItemUpdateLabel).getVisibility());
		// While the update label is shown, a tap downloads again instead of opening the issue.
		tap(a, 1001);
		waitFor("the update of 1001", () -> App.getInstance().getDownloadTask(issue(1001)).getState() == 3);
		// INVISIBLE hides the label but keeps its space in the cell layout.
		assertEquals(View.INVISIBLE, cell(a, 1001).findViewById(ViewIds.archItemUpdateLabel).getVisibility());
		tap(a, 1001);
		// Once updated, the next tap opens the issue.
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Calls the grid's long-click listener directly with the issue's cell, its position and id 0,
	 * and returns whether the listener handled it.
	 */
	static boolean longTap(PdfTestMainActivity a, int issueId) {
		View cell = cell(a, issueId);
		GridView grid = archive(a).gridView;
		return grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.getPositionForView(cell), 0);
	}

	/** A single tap on the middle of a media item of the shown page. */
	static void tapItem(PdfView v, MediaItem item) {
		// Item bounds are relative to the page rectangle, so pageRect is read by reflection to
		// offset them. For example, a pageRect at left 20 and top 40 with an item centred at (100,
		// 50) gives a tap at (120, 90).
		RectF page = ReflectionHelpers.getField(v, "pageRect");
		float x = page.left + item.getBounds().centerX(), y = page.top + item.getBounds().centerY();
		// Both events share one down time and one point, so they form a short tap rather than a
		// drag or a long press.
		long down = SystemClock.uptimeMillis();
		PdfTestJobsTest.touch(v, MotionEvent.ACTION_DOWN, down, x, y);
		PdfTestJobsTest.touch(v, MotionEvent.ACTION_UP, down, x, y);
		PdfTestJobsTest.idle(500);
	}
}
