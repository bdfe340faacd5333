package com.obnomex.util;

/**
 * Encrypted store of numbered records (see PersistentStore).
 */
public class RecordStore extends PersistentStore {

	public RecordStore(String path, byte[] key) {
		super(path, key);
	}

	public byte[] readRecord(int id) {
		return getBytes(id);
	}

	public void writeRecord(int id, byte[] data) {
		putBytes(id, data);
	}
}
