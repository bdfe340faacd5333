/*
 * Runs sync passes on the app executor. Each pass uploads the pending files, exchanges the
 * key-values, then saves and announces the result. start opens the manager and creates the single
 * CloudSync once, then triggers the first pass. Callers read isSuccessful and hasChanges after the
 * evCloudManagerSync event.
 */
package com.obnomex.p4p.cloud;

import com.obnomex.events.EventCenter;
import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.UserSession;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Opens the CloudManager and syncs it with the server's cloud store of the device's account:
 * POST AppConfig baseUrl + "/cloud/kv?udid=…" with the local key-values ({key: value}, null for
 * deleted keys) answers the whole stored object, which replaces the local values; files that
 * need it are sent with PUT …/cloud/files/<name>?udid=….
 */
public class CloudSync implements Runnable {
	private static CloudSync instance = null;
	private boolean successful = false;
	private boolean changes = false;

	/**
	 * The manager must be open before the initialized event is posted and before sync runs,
	 * because run reads CloudManager.getInstance.
	 */
	public static synchronized void start() {
		if (instance == null) {
			CloudManager.open(new File(App.getInstance().getFilesDir(), "cloud"));
			instance = new CloudSync();
			EventCenter.post("evCloudManagerInitialized", CloudManager.getInstance());
			instance.sync();
		}
	}

	public static boolean isAvailable() {
		return instance != null;
	}

	public static CloudSync getInstance() {
		return instance;
	}

	static String url(String path) {
		return AppConfig.instance.baseUrl + "/cloud/" + path + "?udid=" + UserSession.getInstance().getCacheKey();
	}

	public void sync() {
		App.getExecutor().execute(this);
	}

	@Override
	public synchronized void run() {
		CloudManager manager = CloudManager.getInstance();
		try {
			for (CloudFile f : manager.getFilesToSync()) {
				HttpURLConnection c = open(url("files/" + f.getName()), "PUT");
				FileInputStream in = new FileInputStream(f.getFile());
				try {
					OutputStream out = c.getOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
					out.close();
				} finally {
					in.close();
				}
				// A file stays marked for sync unless the server answers 200, so it is retried on
				// the next pass; a non-200 answer does not stop this pass.
				if (c.getResponseCode() == 200) f.setSync(true);
				c.disconnect();
			}
			HttpURLConnection c = open(url("kv"), "POST");
			try {
				OutputStream out = c.getOutputStream();
				out.write(manager.getKeyValuesJson().toString().getBytes("UTF-8"));
				out.close();
				if (c.getResponseCode() != 200) throw new Exception("HTTP " + c.getResponseCode());
				Scanner s = new Scanner(c.getInputStream(), "UTF-8");
				try {
					changes = manager.replaceKeyValues(new JSONObject(s.useDelimiter("\\A").next()));
				} finally {
					s.close();
				}
				successful = true;
			} finally {
				c.disconnect();
			}
		} catch (Throwable t) {
			// Any failure clears both flags and is reported through CloudError.
			successful = false;
			changes = false;
			CloudError.postException(manager, t);
		}
		// Runs after success and after failure alike, so listeners learn that the pass ended
		// either way.
		manager.save();
		EventCenter.post("evCloudManagerSync", this);
	}

	private static HttpURLConnection open(String url, String method) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setDoOutput(true);
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setRequestProperty("User-Agent", AppConfig.instance.getUserAgent());
		return c;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public boolean hasChanges() {
		return changes;
	}
}
