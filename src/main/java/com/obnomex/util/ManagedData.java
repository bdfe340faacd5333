package com.obnomex.util;

/**
 * Encrypted store of numbered blocks (see PersistentStore). save() writes only after a change.
 */
public class ManagedData extends PersistentStore {

	public ManagedData(String path, byte[] key) {
		super(path, key);
	}

	public byte[] readBlock(int id) {
		return getBytes(id);
	}

	public void writeBlock(int id, byte[] data) {
		putBytes(id, data);
	}
}
