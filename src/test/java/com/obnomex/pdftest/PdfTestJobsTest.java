/*
 * Drives the PDF test app's screens through PdfTestHost's setup. Each test launches the main
 * screen, most open issue 1001 or 1003 in the reader through read, and then act with synthetic
 * input. touch, tap, swipe and drag send MotionEvents to the root view and idle the main looper
 * between steps. frames draws a view repeatedly because its animations advance in onDraw on the
 * wall clock. Results are read from views, started intents, the bookmark BitmapCache and reader
 * fields reached by reflection.
 */
package com.obnomex.pdftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.pdf.PdfIndexActivity;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.PdfReaderConfig;
import com.obnomex.pdf.engine.PdfView;
import com.obnomex.resources.ViewIds;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The PDF test app's jobs, from the launcher's setup. */
public class PdfTestJobsTest extends PdfTestHost {
	@Test
	public void theArchiveGridListsTheCatalogsIssues() {
		GridView grid = archive(launch()).gridView;
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++)
			cells.append(screen(grid.getAdapter().getView(i, null, grid)));
		assertEquals("01.12.2026\n02.12.2026\n03.12.2026\n", cells.toString());
	}

	@Test
	public void aRotatedMainScreenShowsOneArchive() {
		launch();
		// A second main activity is set up and then recreated as a rotation would do, after launch
		// has finished the app's init.
		ActivityController<PdfTestMainActivity> c = Robolectric.buildActivity(PdfTestMainActivity.class).setup().recreate();
		idle(100);
		// Counts archive fragments after the recreate, so an archive added again next to the
		// restored one would fail the test.
		long archives = c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PdfTestArchivFragment).count();
		assertEquals(1, archives);
	}

	@Test
	public void aTapOnAFreeIssueDownloadsUnzipsAndOpensIt() {
		PdfTestMainActivity a = launch();
		// Before the download, the cell shows its new label.
		assertEquals(View.VISIBLE, cell(a, 1001).findViewById(ViewIds.archItemNewLabel).getVisibility());
		PdfReaderActivity r = read(a, 1001);
		assertEquals(View.INVISIBLE, cell(a, 1001).findViewById(ViewIds.archItemOverlay).getVisibility()); // the cell shows it ready
		File dir = App.getInstance().getDownloadTask(issue(1001)).getDir();
		assertTrue(new File(dir, "1001.pdf").isFile());
		// The reader gets the unzipped PDF's path in the extra PDF_FILE_PATH.
		assertEquals(new File(dir, "1001.pdf").getPath(), r.getIntent().getStringExtra("PDF_FILE_PATH"));
		assertEquals(4, pager(r).getAdapter().getCount());
	}

	@Test
	public void theReaderSwipesZoomsOnDoubleTapAndTogglesTheOverlayWithItsThumbnails() {
		PdfReaderActivity r = read(launch(), 1001);
		View overlay = r.findViewById(ViewIds.pdfReaderOverlayViewContainer);
		swipe(pager(r));
		// A right-to-left swipe moves the pager from page 0 to page 1.
		assertEquals(1, pager(r).getCurrentItem());
		PdfView page = page(r);
		tap(page, false);
		// A single tap on the page shows the overlay with its thumbnail strip for the issue's 4
		// pages.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		AdapterView<?> thumbs = (AdapterView<?>) r.findViewById(ViewIds.pdfOverlayThumbsListView);
		assertEquals(4, thumbs.getAdapter().getCount());
		// Gives the strip time to lay out so its first child exists.
		idle(100);
		View first = ((ViewGroup) thumbs).getChildAt(0);
		long down = SystemClock.uptimeMillis();
		// A down and an up at the same point with the same down time make a tap on the first
		// thumbnail.
		touch(thumbs, MotionEvent.ACTION_DOWN, down, first.getLeft() + 5, first.getTop() + 5);
		touch(thumbs, MotionEvent.ACTION_UP, down, first.getLeft() + 5, first.getTop() + 5);
		idle(500);
		assertEquals(0, pager(r).getCurrentItem()); // a thumbnail opens its page
		// Lets the page change settle before looking up the page now shown.
		frames(r.getWindow().getDecorView(), 300);
		page = page(r);
		tap(page, false);
		assertNotEquals(View.VISIBLE, overlay.getVisibility());
		// Hiding the overlay also empties the thumbnail adapter.
		assertEquals(0, thumbs.getAdapter().getCount());
		// A double tap starts a zoom animation, and drawing frames for 800 ms lets currentZoom
		// grow past 1.
		tap(page, true);
		frames(page, 800);
		assertTrue((float) ReflectionHelpers.getField(page, "currentZoom") > 1);
	}

	static void idle(long ms) {
		// Runs the main looper's tasks that fall due within the given time, advancing its clock by
		// that much.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void theIndexScreenReturnsTheChosenPage() {
		PdfReaderActivity r = read(launch(), 1001);
		tap(page(r), false);
		// The grid button starts PdfIndexActivity for a result.
		r.findViewById(ViewIds.pdfOverlayThumbGridBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(PdfIndexActivity.class.getName(), started.intent.getComponent().getClassName());
		PdfIndexActivity index = Robolectric.buildActivity(PdfIndexActivity.class, started.intent).setup().get(); // never destroyed
		GridView grid = (GridView) index.findViewById(ViewIds.pdfIndexGrid);
		assertEquals(4, grid.getAdapter().getCount());
		// Choosing cell 2 finishes the index screen. Its result is handed to the reader through
		// its shadow, after which the reader shows page 2.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertTrue(index.isFinishing());
		shadowOf(r).receiveResult(started.intent, shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());
		idle(500);
		assertEquals(2, pager(r).getCurrentItem());
	}

	@Test
	public void aBookmarkedPageShowsInTheBookmarksGrid() {
		PdfTestMainActivity a = launch();
		PdfReaderActivity r = read(a, 1001);
		// The swipe makes page index 1 the bookmarked page, shown as "Seite 2" in the grid.
		swipe(pager(r));
		tap(page(r), false);
		r.findViewById(ViewIds.pdfOverlayBookmarkBtn).performClick();
		r.findViewById(ViewIds.pdfSetBookmarkBtn).performClick();
		// The thumbnail is written in the background, so each round re-reads the cache; one entry
		// with a non-empty file means it is saved.
		waitFor("the bookmark's thumbnail", () -> BitmapCache.getInstance().reload() && BitmapCache.getInstance().getEntries().size() == 1
				&& BitmapCache.getInstance().getEntries().get(0).getFile().length() > 0);
		shadowOf(a).clickMenuItem(ViewIds.bookmarks);
		idle(100);
		GridView grid = (GridView) a.findViewById(ViewIds.archGridView);
		assertEquals("row 0: 01.12.26 | Seite 2\n", screen(grid));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent reopen = shadowOf(a).getNextStartedActivity();
		// The bookmark reopens the issue at page index 1.
		assertEquals(1, reopen.getIntExtra("PDF_START_LOGICAL_PAGE_IDX", -1));

		r.findViewById(ViewIds.pdfOverlayBookmarkBtn).performClick(); // now it offers to remove it
		assertEquals(View.VISIBLE, r.findViewById(ViewIds.pdfBookmarkUnsetCloud).getVisibility());
		r.findViewById(ViewIds.pdfUnsetBookmarkBtn).performClick();
		// After removal the re-read cache holds no entries.
		assertTrue(BitmapCache.getInstance().reload() && BitmapCache.getInstance().getEntries().isEmpty());
	}

	@Test
	public void aPageIsSharedAsItsRenderedImage() throws Exception {
		PdfReaderActivity r = read(launch(), 1001);
		tap(page(r), false);
		r.findViewById(ViewIds.pdfOverlayShareBtn).performClick();
		r.findViewById(ViewIds.pdfSharePageByEmailBtn).performClick();
		// The email button leads to a chooser that wraps an ACTION_SEND_MULTIPLE intent, whose
		// first stream is the page image.
		Intent send = chosen(r);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		Uri image = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		// A width read by ImageIO shows the file holds a readable image.
		assertTrue(ImageIO.read(new File(image.getPath())).getWidth() > 0);
	}

	@Test
	public void theCutModesEndInShareAndInABookmark() throws Exception {
		PdfReaderActivity r = read(launch(), 1001);
		PdfView page = page(r);
		tap(page, false);
		r.findViewById(ViewIds.pdfOverlayCutOptionBtn).performClick();
		r.findViewById(ViewIds.pdfRectCutBtn).performClick();
		// Gives the rectangle cut time to appear before it is shared.
		frames(page, 100);
		r.findViewById(ViewIds.pdfCutFinalCopyShareBtn).performClick();
		// A single cut image goes out as ACTION_SEND with one stream.
		Intent send = chosen(r);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(ImageIO.read(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())).getWidth() > 0);

		// The overlay is opened again for the second cut mode.
		tap(page, false);
		r.findViewById(ViewIds.pdfOverlayCutOptionBtn).performClick();
		r.findViewById(ViewIds.pdfFreeCutBtn).performClick();
		// The free cut is traced from 30% by 30% to 70% by 60% of the page.
		drag(page, 0.3f, 0.3f, 0.7f, 0.6f);
		r.findViewById(ViewIds.pdfCutFinalToBookmarksBtn).performClick();
		// Saving runs in the background; a non-empty file for the first entry shows the cut was
		// stored.
		waitFor("the cut in the bookmarks", () -> BitmapCache.getInstance().reload() && !BitmapCache.getInstance().getEntries().isEmpty()
				&& BitmapCache.getInstance().getEntries().get(0).getFile().length() > 0);
	}

	@Test
	public void theTextSearchFindsAWordThroughTheIndexAndHighlightsItOnItsPage() {
		PdfReaderActivity r = read(launch(), 1003);
		tap(page(r), false);
		r.findViewById(ViewIds.pdfOverlaySearchOptionBtn).performClick();
		((EditText) r.findViewById(ViewIds.pdfSearchEditText)).setText("Theater");
		ListView results = (ListView) r.findViewById(ViewIds.pdfSearchListView);
		// The search runs in the background, so this waits until the list has a result.
		waitFor("search results", () -> results.getAdapter().getCount() > 0);
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		idle(1000);
		// The first result for "Theater" is on page index 1.
		assertEquals(1, pager(r).getCurrentItem());
		PdfView page = page(r);
		Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shown));
		int[] px = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(px, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		// Draws the page into a bitmap and looks for any pixel of exactly the colour 0xFFFFEB3B.
		assertTrue("highlight drawn", java.util.Arrays.stream(px).anyMatch(c -> c == 0xFFFFEB3B));
	}

	@Test
	public void theLastReadPageIsKeptAndResumed() {
		AppConfig.analyticsEnabled = true; // the host's switch for keeping it (PdfTestApp leaves it off)
		try {
			PdfTestMainActivity a = launch();
			PdfReaderActivity r = read(a, 1001);
			swipe(pager(r));
			swipe(pager(r));
			// Two swipes from page 0 leave page 2 stored as 1001's last read page, and openIssue
			// with -1 then starts there.
			assertEquals(2, PdfReaderConfig.getInstance().getLastReadPage(1001, -1));
			assertEquals(2, a.openIssue(issue(1001), -1, false).getIntent().getIntExtra("PDF_START_LOGICAL_PAGE_IDX", -1));
		} finally {
			// Reset in finally so that the static switch stays off for other tests even if an
			// assert fails.
			AppConfig.analyticsEnabled = false;
		}
	}

	@Test
	public void anIssueNotYetDownloadedDoesNotOpen() {
		// Issue 1002 has not been downloaded, so tryOpenIssue answers false.
		assertFalse(launch().tryOpenIssue(issue(1002), 0, false));
	}

	/** The intent the reader sent to the app chooser (waits for its background work). */
	static Intent chosen(PdfReaderActivity r) {
		// A one-element array lets the lambda hand out the intent it found.
		Intent[] next = new Intent[1];
		// Each round takes the next started activity, so any started intents that are not choosers
		// are used up until a chooser appears.
		waitFor("the chooser", () -> (next[0] = shadowOf(r).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(next[0].getAction()));
		// The chooser carries the real intent in EXTRA_INTENT.
		return next[0].getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** A slow drag between two points given as fractions of the view's size. */
	static void drag(View v, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		float w = v.getWidth(), h = v.getHeight();
		touch(v, MotionEvent.ACTION_DOWN, down, x1 * w, y1 * h);
		// Ten moves 30 ms apart keep the drag slow; with x1 0.3 and x2 0.7, step 5 lands at 0.5 of
		// the width.
		for (int i = 1; i <= 10; i++) {
			idle(30);
			touch(v, MotionEvent.ACTION_MOVE, down, (x1 + (x2 - x1) * i / 10) * w, (y1 + (y2 - y1) * i / 10) * h);
		}
		touch(v, MotionEvent.ACTION_UP, down, x2 * w, y2 * h);
		idle(100);
	}

	/** Draws a view's frames for a while (its animations run in onDraw, on the wall clock). */
	static void frames(View v, long ms) {
		// The canvas matches the view's size; frames are drawn until ms have passed on the wall
		// clock, with 10 ms of looper time idled after each.
		android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			v.draw(c);
			idle(10);
		}
	}

	/** A touch event at (x, y) in a view, sent to its window as the screen sends it. */
	static void touch(View v, int action, long down, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The event goes to the root view, so the point is offset by the view's position in its
		// window; the final 0 is the meta state.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
		v.getRootView().dispatchTouchEvent(e);
		// recycle returns the event to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	/** A tap (or double tap) in the middle of a view; a single tap is confirmed after the double-tap timeout. */
	static void tap(View v, boolean twice) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		for (int i = 0; i < (twice ? 2 : 1); i++) {
			long down = SystemClock.uptimeMillis();
			touch(v, MotionEvent.ACTION_DOWN, down, x, y);
			// 50 ms between down and up keeps each press a short tap.
			idle(50);
			touch(v, MotionEvent.ACTION_UP, down, x, y);
			idle(50);
		}
		// The 500 ms idle outlasts the double-tap timeout, so a single tap is confirmed as one.
		idle(500);
	}

	/** A fast drag from right to left. */
	static void swipe(View v) {
		long down = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, w = v.getWidth();
		touch(v, MotionEvent.ACTION_DOWN, down, w * 0.9f, y);
		// Eight moves of 10% of the width, 10 ms apart, take x from 0.9 to 0.1 fast enough for the
		// pager to turn the page.
		for (int i = 1; i <= 8; i++) {
			idle(10);
			touch(v, MotionEvent.ACTION_MOVE, down, w * (0.9f - i * 0.1f), y);
		}
		touch(v, MotionEvent.ACTION_UP, down, w * 0.1f, y);
		frames(v.getRootView(), 700); // the pager settles while the window is drawn
	}

	/** The page view the pager shows. */
	static PdfView page(PdfReaderActivity r) {
		// The pager adapter's currentFragment holds the page shown; both fields are private, so
		// they are read by reflection.
		Object fragment = ReflectionHelpers.getField(ReflectionHelpers.getField(r, "adapter"), "currentFragment");
		return ReflectionHelpers.getField(fragment, "pdfView");
	}
}
