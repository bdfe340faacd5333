package com.obnomex.util;

/**
 * Encrypted store of numbered blocks (see PersistentStore). It is written to its file only once
 * setPersistent(true) was called.
 */
public class PersistentBlockStore extends PersistentStore {

	private boolean persistent = false;

	public PersistentBlockStore(String path, byte[] key) {
		super(path, key);
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	@Override
	public synchronized boolean save() {
		return !persistent || super.save();
	}
}
