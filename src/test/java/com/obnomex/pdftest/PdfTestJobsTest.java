package com.obnomex.pdftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.obnomex.p4p.App;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.PdfView;
import com.obnomex.resources.ViewIds;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Issue 5: the PDF test app's jobs, from the launcher's setup. */
public class PdfTestJobsTest extends PdfTestHost {
	@Test
	public void theArchiveGridListsTheCatalogsIssues() {
		PdfTestMainActivity a = launch();
		assertEquals(3, archive(a).gridView.getAdapter().getCount());
		String screen = screen(archive(a).gridView);
		assertTrue(screen, screen.contains("01.12.2026") && screen.contains("02.12.2026") && screen.contains("03.12.2026"));
	}

	@Test
	public void aTapOnAFreeIssueDownloadsUnzipsAndOpensIt() {
		PdfTestMainActivity a = launch();
		PdfReaderActivity r = read(a, 1001);
		File dir = App.getInstance().getDownloadTask(issue(1001)).getDir();
		assertTrue(new File(dir, "1001.pdf").isFile());
		assertEquals(new File(dir, "1001.pdf").getPath(), r.getIntent().getStringExtra("PDF_FILE_PATH"));
		assertEquals(4, pager(r).getAdapter().getCount());
	}

	@Test
	public void theReaderSwipesZoomsOnDoubleTapAndTogglesTheOverlayWithItsThumbnails() {
		PdfReaderActivity r = read(launch(), 1001);
		View overlay = r.findViewById(ViewIds.pdfReaderOverlayViewContainer);
		swipe(pager(r));
		assertEquals(1, pager(r).getCurrentItem());
		PdfView page = page(r);
		tap(page, false);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		AdapterView<?> thumbs = (AdapterView<?>) r.findViewById(ViewIds.pdfOverlayThumbsListView);
		assertEquals(4, thumbs.getAdapter().getCount());
		tap(page, false);
		assertNotEquals(View.VISIBLE, overlay.getVisibility());
		tap(page, true);
		frames(page, 800);
		assertTrue((float) ReflectionHelpers.getField(page, "currentZoom") > 1);
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Draws a view's frames for a while (its animations run in onDraw, on the wall clock). */
	static void frames(View v, long ms) {
		android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			v.draw(c);
			idle(10);
		}
	}

	static void touch(View v, int action, long down, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap (or double tap) in the middle of a view; a single tap is confirmed after the double-tap timeout. */
	static void tap(View v, boolean twice) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		for (int i = 0; i < (twice ? 2 : 1); i++) {
			long down = SystemClock.uptimeMillis();
			touch(v, MotionEvent.ACTION_DOWN, down, x, y);
			idle(50);
			touch(v, MotionEvent.ACTION_UP, down, x, y);
			idle(50);
		}
		idle(500);
	}

	/** A fast drag from right to left. */
	static void swipe(View v) {
		long down = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, w = v.getWidth();
		touch(v, MotionEvent.ACTION_DOWN, down, w * 0.9f, y);
		for (int i = 1; i <= 8; i++) {
			idle(10);
			touch(v, MotionEvent.ACTION_MOVE, down, w * (0.9f - i * 0.1f), y);
		}
		touch(v, MotionEvent.ACTION_UP, down, w * 0.1f, y);
		idle(1000);
	}

	/** The page view the pager shows. */
	static PdfView page(PdfReaderActivity r) {
		Object fragment = ReflectionHelpers.getField(ReflectionHelpers.getField(r, "adapter"), "currentFragment");
		return ReflectionHelpers.getField(fragment, "pdfView");
	}
}
