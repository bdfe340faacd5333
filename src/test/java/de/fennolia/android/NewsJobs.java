package de.fennolia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnomex.p4p.DeviceInfo;
import com.obnomex.pushlib.PushClient;
import com.obnomex.uilib.clouddialog.ViewController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** Shared steps of the settings, account, init-message and push job tests (no tests of its own). */
public abstract class NewsJobs extends NewsAppStart {
	/** A second server on changed data (see {@link #withInitData}); stopped after each test. */
	protected StandInServer own;

	/** Init data with hello, update and end-of-life messages and one in-app message (see MESSAGE_FILE). */
	protected static final String MESSAGES = "{'messageActive': 1, 'helloMessages': {"
			+ "'Normal': {'androidSm': {'de': {'messageUrl': '${server}/pdf/info.html', 'messageModified': '2026-12-01 05:00:00'}}},"
			+ "'Update': {'androidSm': {'de': {'messageUrl': '${server}/pdf/impressum.html', 'messageModified': '2026-12-01 05:00:00', 'minVersion': '2.1.0'}}},"
			+ "'EOL': {'androidSm': {'de': {'messageUrl': '${server}/pdf/privacy.html', 'messageModified': '2026-12-01 05:00:00'}}}},"
			+ "'inAppMsg': true, 'inAppMessages': '${server}/pdf/inappmessages.json', 'inAppMessagesConfirm': '${server}/pdf/inappmessages.json'}";
	protected static final String[] MESSAGE_FILE = { "pdf/inappmessages.json",
			"[{\"id\": \"m1\", \"type\": \"TEXT\", \"text\": \"Neu: die Wochenendausgabe\", \"priority\": 1}]" };

	/** Gives every device a fresh server account and push entry again (a test's grants and moves end with it). */
	@After
	public void back() {
		if (server != null) {
			server.epaper.devices.clear();
			server.epaper.push.clear();
		}
		if (own != null) {
			own.stop();
			System.setProperty("fennolia.server", System.getProperty("fennolia.server.own"));
		}
	}

	/**
	 * Points the app at a server on a copy of the data whose news-app init entry gets these keys
	 * (a JSON object; "${server}" works in its texts) and holds these further files (path, text, …).
	 * Call before launch().
	 */
	protected StandInServer withInitData(String keys, String... files) throws Exception {
		Path from = server.data.toPath(), to = Files.createTempDirectory("news-data");
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t);
			}
		}
		File f = to.resolve("pdf/companies_v2.json").toFile();
		JSONArray entries = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		JSONObject add = new JSONObject(keys), news = entries.getJSONObject(0);
		for (Iterator<String> k = add.keys(); k.hasNext();) {
			String key = k.next();
			news.put(key, add.get(key));
		}
		Files.write(f.toPath(), entries.toString().getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < files.length; i += 2)
			Files.write(to.resolve(files[i]), files[i + 1].getBytes(StandardCharsets.UTF_8));
		own = new StandInServer(to.toFile());
		System.setProperty("fennolia.server", "http://127.0.0.1:" + own.start(0));
		return own;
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
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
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

	/** The service intents the app sent to that class since the last call (Robolectric runs no services). */
	protected static List<Intent> services(Class<?> c) {
		List<Intent> l = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
				l.add(i);
		return l;
	}

	/** Runs the GCM registration the app asked for at init; returns the push server's entry once it knows the token. */
	protected static Map<String, String> registerPush() {
		for (Intent i : services(GCMIntentService.class))
			Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		waitFor(() -> PushClient.getInstance().hasToken());
		return server.epaper.push.get(DeviceInfo.getInstance().getUdid());
	}

	protected static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}
}
