/*
 * Process-wide store of reader key-values and cloud file entries in one directory. The first open
 * call builds the single instance and loads keyvalues.json, and later calls are ignored even if
 * they pass another directory. Key-values stay in memory until save writes all of them back, while
 * file entries are kept only in memory. CloudSync uploads from getFilesToSync and getKeyValuesJson
 * and hands the server's answer to replaceKeyValues.
 */
package com.obnomex.p4p.cloud;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Key-values (last read pages, bookmarks) and files of the reader, kept in a folder of the app and
 * synced by CloudSync.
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
			// A missing or unreadable file is swallowed, as is a bad entry, so the store keeps
			// whatever entries were read before the failure.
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
			try (FileOutputStream out = new FileOutputStream(new File(dir, "keyvalues.json"))) {
				out.write(list.toString().getBytes("UTF-8"));
			}
		} catch (Throwable t) {
			Log.e("CloudManager", "save", t);
		}
	}

	public File getFile(String name) {
		return new File(dir, name);
	}

	public String getUrl(String name) {
		return CloudSync.url("files/" + name);
	}

	/**
	 * Returns only files that are marked for sync, not deleted and still on disk. The list is a
	 * copy, so callers can iterate it without holding the lock.
	 */
	synchronized java.util.List<CloudFile> getFilesToSync() {
		java.util.List<CloudFile> list = new java.util.ArrayList<CloudFile>();
		for (CloudFile f : files.values()) {
			if (f.needsSync() && !f.isDeleted() && f.getFile().exists()) list.add(f);
		}
		return list;
	}

	synchronized JSONObject getKeyValuesJson() throws org.json.JSONException {
		JSONObject o = new JSONObject();
		for (CloudKeyValue kv : values.values()) {
			// Deleted keys are sent as JSON null instead of being left out.
			o.put(kv.getKey(), kv.isDeleted() ? JSONObject.NULL : kv.getValue());
		}
		return o;
	}

	/** Takes the server's key-values; returns whether anything changed. */
	synchronized boolean replaceKeyValues(JSONObject server) {
		// Copies the old values so each server key can be compared with its previous entry.
		// Whatever remains in old afterwards was dropped by the server.
		HashMap<String, CloudKeyValue> old = new HashMap<String, CloudKeyValue>(values);
		values.clear();
		boolean changed = false;
		for (java.util.Iterator<String> i = server.keys(); i.hasNext();) {
			String key = i.next();
			String value = server.optString(key, null);
			CloudKeyValue before = old.remove(key);
			// A key counts as changed when it is new, was deleted locally, or has a different
			// value; String.valueOf keeps a null value from breaking the compare. Example: old
			// {page: "3"} and server {page: "4"} give true, while an unchanged "3" gives false.
			changed |= before == null || before.isDeleted() || !String.valueOf(value).equals(before.getValue());
			values.put(key, new CloudKeyValue(key, value, false));
		}
		// Keys missing from the server count as a change only if they were not already deleted
		// locally. They are dropped either way.
		for (CloudKeyValue kv : old.values()) {
			changed |= !kv.isDeleted();
		}
		return changed;
	}
}
