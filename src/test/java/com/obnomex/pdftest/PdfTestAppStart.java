package com.obnomex.pdftest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.UserSession;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.resources.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/**
 * Launcher of the PDF test app under Robolectric: starts the stand-in server (unless the system
 * property pdftest.server names one), boots PdfTestApp, opens PdfTestMainActivity, waits for the
 * app's init and prints the screen (a PNG of the window goes to target/). Its static helpers are the
 * setup of the pdftest job tests.
 */
public class PdfTestAppStart extends PdfTestHost {
	@Test
	public void start() throws Exception {
		Activity a = launch();
		System.out.println("PDF test app on " + System.getProperty("pdftest.server") + ", activity " + a.getClass().getName());
		System.out.print(screen(a.getWindow().getDecorView()));
		System.out.println("Window saved as " + png(a, "pdftest-start").getPath());
	}
}

/** The launcher's setup, shared by the pdftest job tests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PdfTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // boots the app after the server has started
abstract class PdfTestHost {
	/** The in-process server (null when pdftest.server was given). */
	public static StandInServer server;

	/** Starts the server before the (lazily booted) app and points the app at it. */
	static {
		if (System.getProperty("pdftest.server") == null) {
			try {
				server = new StandInServer();
				server.start(0);
				System.setProperty("pdftest.server", server.getBaseUrl());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Scrolls the archive grid to an issue's cell and taps it, as the user does. */
	public static void tap(PdfTestMainActivity a, int issueId) {
		View cell = cell(a, issueId);
		archive(a).gridView.performItemClick(cell, archive(a).gridView.getPositionForView(cell), 0);
	}

	/** Scrolls the archive grid to an issue's cell and returns the cell. */
	public static View cell(PdfTestMainActivity a, int issueId) {
		GridView grid = archive(a).gridView;
		for (int i = 0; i < grid.getCount(); i++)
			if (((Issue) grid.getItemAtPosition(i)).getId() == issueId)
				grid.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((ArchiveTag) grid.getChildAt(i).getTag()).issue.getId() == issueId)
				return grid.getChildAt(i);
		throw new AssertionError("no cell for " + issueId);
	}

	/** Taps an issue until it is downloaded, taps it again and opens the reader it starts. */
	public static PdfReaderActivity read(PdfTestMainActivity a, int issueId) {
		tap(a, issueId);
		waitFor("download of " + issueId, () -> App.getInstance().getDownloadTask(issue(issueId)).getState() == 3);
		tap(a, issueId);
		Intent i = shadowOf(a).getNextStartedActivity();
		PdfReaderActivity r = Robolectric.buildActivity(PdfReaderActivity.class, i).setup().get(); // never destroyed: it ends the process
		waitFor("the reader's pages", () -> pager(r).getAdapter() != null);
		return r;
	}

	public static ViewPager pager(Activity reader) {
		return (ViewPager) reader.findViewById(ViewIds.pdfViewPager);
	}

	/** Group 100's folder in the server data. */
	static final String CATALOG = "stubs/server/data/pdf/published/company/7/pdfplace/100";

	public static Issue issue(int id) {
		return App.getInstance().getInitState().getCatalog().getDocumentById(id);
	}

	/** The test's own call: the server gives this device's account a subscription to group 100. */
	public static void grant(String productId) {
		server.epaper.grant(UserSession.getInstance().getCacheKey(), 100, -1, productId, "Testzeitung", "2026-12-01 00:00:00", 365);
	}

	/** Network up, external storage mounted: the device the app runs on. */
	public static void device() {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Launches PdfTestMainActivity and runs the main looper until the app's init has finished. */
	public static PdfTestMainActivity launch() {
		device();
		ActivityController<PdfTestMainActivity> c = Robolectric.buildActivity(PdfTestMainActivity.class).setup();
		PdfTestMainActivity a = c.get();
		waitFor("app init", () -> App.getInstance().getInitState() != null && App.getInstance().getInitState().getStatus() != -1000
				&& archive(a).adapter != null);
		return a;
	}

	public static PdfTestArchivFragment archive(Activity a) {
		return (PdfTestArchivFragment) ((PdfTestMainActivity) a).getSupportFragmentManager().findFragmentById(ViewIds.main_container);
	}

	/** Idles the main looper until the condition holds (at most 30 s). */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + (server != null ? ", requests " + server.requests : "") + ", init " + (App.getInstance().getInitState() == null ? null : App.getInstance().getInitState().getStatus()));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The visible texts of a view tree, one per line; rows of lists and grids as "row n: texts". */
	public static String screen(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(list.getChildAt(i), row);
				sb.append("row ").append(list.getFirstVisiblePosition() + i).append(": ").append(String.join(" | ", row)).append('\n');
			}
		} else if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				sb.append(t).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the activity's window into target/<name>.png. */
	public static File png(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
