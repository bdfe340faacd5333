package de.fennolia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnomex.p4p.DeviceInfo;
import com.obnomex.p4p.UserSession;
import com.obnomex.pushlib.PushClient;
import com.obnomex.uilib.clouddialog.ViewController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/** Shared steps of the settings, account, init-message and push job tests (no tests of its own). */
public abstract class NewsJobs extends NewsHost {
	/** Init data with hello, update and end-of-life messages and one in-app message (see MESSAGE_FILE). */
	protected static final String MESSAGES = "{'messageActive': 1, 'helloMessages': {"
			+ "'Normal': {'androidSm': {'de': {'messageUrl': '${server}/pdf/info.html', 'messageModified': '2026-12-01 05:00:00'}}},"
			+ "'Update': {'androidSm': {'de': {'messageUrl': '${server}/pdf/impressum.html', 'messageModified': '2026-12-01 05:00:00', 'minVersion': '2.1.0'}}},"
			+ "'EOL': {'androidSm': {'de': {'messageUrl': '${server}/pdf/privacy.html', 'messageModified': '2026-12-01 05:00:00'}}}},"
			+ "'inAppMsg': true, 'inAppMessages': '${server}/test-data/messages', 'inAppMessagesConfirm': '${server}/test-data/messages'}";
	protected static final String[] MESSAGE_FILE = { "messages",
			"[{\"id\": \"m1\", \"type\": \"TEXT\", \"text\": \"Neu: die Wochenendausgabe\", \"priority\": 1}]" };

	private static volatile JSONObject initKeys;
	private static final Map<String, String> files = new ConcurrentHashMap<String, String>();
	private static StandInServer routed;

	/** Each test starts as a new process would: no user session or shown activity of an earlier test's app is left. */
	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
		ReflectionHelpers.<Map<?, ?>>getStaticField(GCMIntentService.class, "activeActivities").clear();
	}

	/** Ends a test's data changes and gives every device a fresh server account and push entry again. */
	@After
	public void back() {
		initKeys = null;
		files.clear();
		if (server != null) {
			server.epaper.devices.clear();
			server.epaper.push.clear();
		}
	}

	/**
	 * For this test the server's init data gives the news app's entry these keys (a JSON object;
	 * "${server}" works in its texts), and it serves these texts under /test-data/ (name, text, …).
	 * Call before launch().
	 */
	protected static void withInitData(String keys, String... more) {
		if (routed != server) {
			server.route("/pdf/companies_v2.json", NewsJobs::initData);
			server.route("/test-data/", c -> c.send(200, "application/json; charset=utf-8", files.get(c.path).getBytes(StandardCharsets.UTF_8)));
			routed = server;
		}
		for (int i = 0; i < more.length; i += 2)
			files.put("/test-data/" + more[i], more[i + 1]);
		try {
			initKeys = new JSONObject(keys);
		} catch (Exception e) {
			throw new IllegalArgumentException(keys, e);
		}
	}

	/** The data folder's init data, with the test's keys in the news app's (first) entry. */
	private static void initData(StandInServer.Call c) throws Exception {
		String text = new String(Files.readAllBytes(new File(server.data, "pdf/companies_v2.json").toPath()), StandardCharsets.UTF_8);
		JSONObject add = initKeys;
		if (add != null) {
			JSONArray entries = new JSONArray(text);
			for (Iterator<String> k = add.keys(); k.hasNext();) {
				String key = k.next();
				entries.getJSONObject(0).put(key, add.get(key));
			}
			text = entries.toString();
		}
		c.send(200, "application/json; charset=utf-8", text.replace("${server}", c.base).getBytes(StandardCharsets.UTF_8));
	}

	/** Opens Settings as the menu's settings row does (activities started before are dropped). */
	protected SettingsActivity settings() {
		started("");
		return Robolectric.buildActivity(SettingsActivity.class, new Intent(main, SettingsActivity.class)).setup().get();
	}

	/** The view of the controller on top of the settings stack. */
	protected static View top(SettingsActivity s) {
		return ((ViewController) s.container.getViewControllers().peek()).getView();
	}

	protected static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Runs the action and waits for the alert it brings up (progress dialogs aside). */
	protected static AlertDialog alert(Runnable action) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** The message of the alert the action brings up. */
	protected static String said(Runnable action) {
		AlertDialog d = alert(action);
		return d == null ? null : message(d);
	}

	/** Taps a button (DialogInterface.BUTTON_…) of the latest alert. */
	protected static void answer(int button) {
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	/** Taps a button of an alert; its listener runs from the main looper. */
	protected static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		waitFor(() -> true);
	}

	/** The next activity intent the app started that names this action or class (earlier ones are dropped). */
	protected static Intent started(String actionOrClass) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The service intents the app sent to classes named so (or starting so) since the last call (Robolectric runs no services). */
	protected static List<Intent> services(String name) {
		List<Intent> l = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().startsWith(name))
				l.add(i);
		return l;
	}

	/** Runs the services the app started whose class names start so (others are dropped). */
	@SuppressWarnings("unchecked")
	protected static void runServices(String name) {
		for (Intent i : services(name))
			try {
				Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
	}

	/** Runs the GCM registration the app asked for at init; returns the push server's entry once it knows the token. */
	protected static Map<String, String> registerPush() {
		runServices(GCMIntentService.class.getName());
		waitFor(() -> PushClient.getInstance().hasToken());
		return server.epaper.push.get(DeviceInfo.getInstance().getUdid());
	}

	protected static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}
}
