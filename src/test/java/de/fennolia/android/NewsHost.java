package de.fennolia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnomex.p4p.UserSession;
import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.model.NewsChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import stubs.server.StandInServer;

/**
 * Launcher of the news app (the host's part): starts the stand-in server in-process on a free port
 * (unless -Dfennolia.server=&lt;url&gt; is given), points the app at it, boots ABApp from the manifest,
 * launches MainTabActivity with its three tabs, runs the main looper until the app's init and the
 * channel loads are done, prints what the screen shows and saves target/news-start.png.
 * NewsAppStart runs it (mvn -q test -Dtest=NewsAppStart); job tests extend it and use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { NewsHost.RealTabHost.class, NewsHost.RealTabSpec.class, NewsHost.TabActivities.class })
public abstract class NewsHost {
	/** Robolectric's own TabHost shadows start no tab content; with these the real TabHost runs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Robolectric can't start a tab's activity through ActivityThread: this LocalActivityManager
	 * runs them with its activity controllers, the current one following its parent's state.
	 */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private Activity parent;
		private final Map<String, ActivityController<Activity>> tabs = new LinkedHashMap<>();
		private String current;
		private boolean resumed, stopped;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<Activity> c = tabs.get(id);
			if (c == null) {
				c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				shadowOf(c.get()).setParent(parent);
				tabs.put(id, c.create().start().postCreate(null));
			}
			if (resumed && !id.equals(current)) {
				if (current != null)
					tabs.get(current).pause();
				c.resume();
			}
			current = id;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : tabs.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			for (ActivityController<Activity> c : tabs.values())
				if (stopped)
					c.restart();
			stopped = false;
			resumed = true;
			if (current != null)
				tabs.get(current).resume();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null)
				tabs.get(current).pause();
		}

		@Implementation
		protected void dispatchStop() {
			stopped = true;
			for (ActivityController<Activity> c : tabs.values())
				c.stop();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<Activity> c : tabs.values())
				c.destroy();
			tabs.clear();
		}
	}

	/** The in-process server (null when -Dfennolia.server names another). */
	protected static StandInServer server;
	protected static MainTabActivity main;
	protected static ActivityController<MainTabActivity> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		String given = System.getProperty("fennolia.server");
		if (server != null || given != null && !given.equals(System.getProperty("fennolia.server.own")))
			return;
		server = new StandInServer();
		String url = "http://127.0.0.1:" + server.start(0);
		for (String p : new String[] { "fennolia.server", "fennolia.server.own", "d360.server", "talrora.server" })
			System.setProperty(p, url);
		System.setProperty("sas.video.server", url + "/video");
	}

	/** Boots the app and its launcher activity; returns once init and the channel loads are done. */
	protected MainTabActivity launch() {
		main = (controller = Robolectric.buildActivity(MainTabActivity.class).setup()).get();
		assertTrue("init " + (server == null ? "" : server.requests), waitFor(() -> ABApp.getInstance2().getInitState() != null
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()) && idle()));
		return main;
	}

	/** Back to the data folder's channel index (a test may have changed it). */
	@After
	public void resetNews() {
		if (server != null)
			server.news.reset();
	}

	/** True once the channel refresh and every channel load have ended. */
	protected static boolean idle() {
		if (ABApp.getInstance2().getNewsFeed().isReady())
			return false;
		for (NewsChannel c : ABApp.getInstance2().getNewsFeed().getChannels())
			if (c.isLoading())
				return false;
		return true;
	}

	/**
	 * Runs the main looper (and waits for background work) until the condition holds, 20 s at most;
	 * each round lets 1 ms of the app's clock pass with a frame, so that views are laid out.
	 */
	protected static boolean waitFor(BooleanSupplier done) {
		Duration frame = ShadowChoreographer.getFrameDelay();
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		try {
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
				later(1);
				if (done.getAsBoolean())
					return true;
			}
			return false;
		} catch (InterruptedException e) {
			return false;
		} finally {
			ShadowChoreographer.setFrameDelay(frame);
		}
	}

	/** Lets the app's clock run on (delayed posts such as the teaser's auto scroll). */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The activity of the current tab (Home, Pinnwand, Kiosk). */
	protected static NavigationActivity tab() {
		return (NavigationActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The screen on top of the current tab's stack. */
	protected static ViewController front() {
		return (ViewController) tab().onTapConfirmed().getViewControllers().peek();
	}

	/** This device's id at the e-paper server (for its test calls, e.g. server.epaper.grant). */
	protected static String udid() {
		return UserSession.md5Hex(UserSession.getWifiMac(ABApp.getInstance2()) + com.obnomex.p4p.AppConfig.instance.appId);
	}

	/** The first shown text view under root whose text contains this text (any case), or null. */
	protected static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().toLowerCase().contains(text.toLowerCase()))
			return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView t = find(((ViewGroup) root).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** What the screen shows: the activity, then each visible text and list row, one per line. */
	protected static String screen(Activity a) {
		StringBuilder b = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
		describe(a.getWindow().getDecorView(), b, "");
		return b.toString();
	}

	private static void describe(View v, StringBuilder b, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			b.append(indent).append("list, ").append(list.getCount()).append(" rows:\n");
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				describe(list.getChildAt(i), row, "");
				b.append(indent).append(" [").append(list.getFirstVisiblePosition() + i).append("] ").append(row.toString().trim().replace("\n", " | ")).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), b, indent);
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(indent).append(((TextView) v).getText()).append('\n');
		}
	}

	/** Saves a PNG of the activity's window as target/&lt;name&gt;.png. */
	protected static File savePng(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
