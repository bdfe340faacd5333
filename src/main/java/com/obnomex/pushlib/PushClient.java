/*
 * Holds one process-wide push client whose device token and push-enabled flag are kept in the
 * inherited store under keys 2 and 1. init replaces any earlier instance and loads the stored
 * values, and getInstance returns null until init has run. Each request method starts a new thread
 * whose task updates these fields and then saves them.
 */
package com.obnomex.pushlib;

import com.obnomex.util.PersistentStore;

public class PushClient extends PersistentStore {
	private static PushClient instance = null;

	public static boolean init(String dbName, byte[] dbSecret) {
		instance = new PushClient(dbName, dbSecret);
		return instance.load();
	}

	public static PushClient getInstance() {
		return instance;
	}

	// Data
	String token;
	boolean pushEnabled;

	protected PushClient(String dbName, byte[] dbSecret) {
		super(dbName, dbSecret);
	}

	public void registerToken(String token) {
		new Thread(new RegisterTask(this, token)).start();
	}

	public void setPushState(boolean enabled, PushStateListener listener){
		new Thread(new SetPushStateTask(this, enabled, listener)).start();
	}

	public boolean fetchPushState(PushStateListener listener){
		new Thread(new PushStateTask(this, listener)).start();
		// Returns the cached flag at once; the server's value arrives later through the listener.
		return pushEnabled;
	}

	public boolean hasToken() {
		return this.token != null;
	}

	@Override
	public synchronized boolean load() {
		boolean result = super.load();

		if (result) {
			this.token = getString(2, (String) null);

			if (token != null && token.length() == 0) {
				token = null;
			}

			this.pushEnabled = getBoolean(1, false);
		}

		return result;
	}

	@Override
	public synchronized boolean save() {
		try {
			// A null token is stored as an empty string, which load turns back into null.
			if (token == null) {
				putString(2, "");
			} else {
				putString(2, token);
			}
			putBoolean(1, pushEnabled);

			return super.save();
		} catch (Throwable x) {
			return false;
		}
	}
}
