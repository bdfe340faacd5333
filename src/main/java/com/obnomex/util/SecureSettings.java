package com.obnomex.util;

import android.content.Context;

/**
 * Encrypted settings of numbered strings (see PersistentStore), kept under the app's files dir.
 */
public class SecureSettings extends PersistentStore {

	public SecureSettings(Context context, String name, byte[] key) {
		super(context, name, key);
	}

	/** True when the settings file exists, i.e. there is something to decode. */
	public boolean isEncrypted() {
		return file.exists();
	}

	public String get(int id) {
		return getString(id, null);
	}

	public void put(int id, String value) {
		putString(id, value);
	}

	public boolean commit() {
		return save();
	}
}
