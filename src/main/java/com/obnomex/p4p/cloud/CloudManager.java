package com.obnomex.p4p.cloud;

import android.util.Log;

import com.obnomex.p4p.App;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Key-values (last read pages, bookmarks) and files of the reader, kept in a folder of the app.
 * No cloud server is configured, so files have no URL and the store stays on the device.
 */
public class CloudManager {
	private static CloudManager instance = null;
	private final File dir;
	private final HashMap<String, CloudKeyValue> values = new HashMap<String, CloudKeyValue>();
	private final HashMap<String, CloudFile> files = new HashMap<String, CloudFile>();

	private CloudManager(File dir) {
		this.dir = dir;
		dir.mkdirs();
		try {
			JSONArray list = new JSONArray(new String(java.nio.file.Files.readAllBytes(new File(dir, "keyvalues.json").toPath()), "UTF-8"));
			for (int i = 0; i < list.length(); i++) {
				CloudKeyValue kv = CloudKeyValue.fromJson(list.getJSONObject(i));
				values.put(kv.getKey(), kv);
			}
		} catch (Throwable t) {
		}
	}

	static synchronized void open(File dir) {
		if (instance == null) {
			instance = new CloudManager(dir);
		}
	}

	public static boolean isAvailable() {
		return instance != null;
	}

	public static CloudManager getInstance() {
		return instance;
	}

	public synchronized CloudKeyValue getKeyValue(String key) {
		return values.get(key);
	}

	public synchronized void setKeyValue(String key, String value) {
		values.put(key, new CloudKeyValue(key, value, false));
	}

	public synchronized void saveKeyValue(CloudKeyValue kv) {
		values.put(kv.getKey(), kv);
	}

	public synchronized void saveFile(CloudFile file) {
		files.put(file.getName(), file);
	}

	public synchronized void save() {
		try {
			JSONArray list = new JSONArray();
			for (CloudKeyValue kv : values.values()) {
				list.put(kv.toJson());
			}
			FileOutputStream out = new FileOutputStream(new File(dir, "keyvalues.json"));
			out.write(list.toString().getBytes("UTF-8"));
			out.close();
		} catch (Throwable t) {
			Log.e("CloudManager", "save", t);
		}
	}

	public File getFile(String name) {
		return new File(dir, name);
	}

	public String getUrl(String name) {
		return null;
	}

	public Executor getExecutor() {
		return App.getExecutor();
	}

	public void notifyFileDownloaded() {
		save();
	}
}
