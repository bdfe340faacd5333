/*
 * Base for access checks that retry a subclass check and keep the latest valid instance per key in
 * a shared static registry. check runs performCheck up to getMaxRetries times. A VALID result
 * stamps validatedAt, puts this instance in the registry in place of any older one, listens on the
 * access cache and persists. INVALID removes the registration and the stored bytes. A failure
 * after an earlier success records failedAt. Freshness uses server time: a check is fresh through
 * the short window after validation, then through the long window after failedAt.
 */
package com.obnomex.p4p.subscription;

import android.util.Log;
import android.util.SparseArray;

import com.obnomex.p4p.App;
import com.obnomex.p4p.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ValidityCheck implements Checker {

	/**
	 * SparseArray does no locking of its own; every access in this class synchronizes on it.
	 */
	public static final SparseArray<ValidityCheck> registry = new SparseArray<ValidityCheck>();

	protected String lastError;
	private Date validatedAt;
	private Date failedAt;
	private int key;

	protected abstract CheckResult performCheck();

	public static List<ValidityCheck> getActive() {
		List<ValidityCheck> active = new ArrayList<ValidityCheck>();
		synchronized (registry) {
			for (int i = 0; i < registry.size(); i++) {
				ValidityCheck c = registry.get(registry.keyAt(i));
				if (c.isFresh()) {
					active.add(c);
				}
			}
		}
		return active;
	}

	/**
	 * Adds each fresh check as a cache listener and returns false when none is fresh. Calling
	 * isFresh can set failedAt and save.
	 */
	public static boolean forEachActive(SubscriptionCache cache) {
		List<ValidityCheck> checks = getActive();
		if (checks.isEmpty()) {
			return false;
		}
		for (ValidityCheck c : checks) {
			cache.addListener(c);
		}
		return true;
	}

	public static List<ValidityCheck> getAll() {
		List<ValidityCheck> all = new ArrayList<ValidityCheck>();
		synchronized (registry) {
			for (int i = 0; i < registry.size(); i++) {
				ValidityCheck c = registry.get(registry.keyAt(i));
				all.add(c);
			}
		}
		return all;
	}

	private int getStoreKey() {
		// Stored state lives at key + 10000; for example, key 3 is stored under 10003.
		return key + 10000;
	}

	public CheckResult check() {
		lastError = null;
		CheckResult result = CheckResult.FAILED_TO_CHECK;
		// Only FAILED_TO_CHECK is retried. With the defaults this means up to 3 attempts, each
		// followed by a 5 s sleep on the calling thread, including after the last one.
		for (int i = 0; i < getMaxRetries(); i++) {
			result = performCheck();
			if (result != CheckResult.FAILED_TO_CHECK) {
				break;
			}
			try {
				Thread.sleep(getRetryDelayMillis());
			} catch (Throwable t) {

			}
			Log.e("ExtAbo", "check retry " + (i + 1));
		}
		switch (result) {
		case VALID:
			validatedAt = now();
			failedAt = null;
			synchronized (registry) {
				ValidityCheck most_recent = registry.get(key);
				if (most_recent == null) {
					registry.put(key, this);
				} else if (most_recent != this) {
					registry.remove(key);
					registry.put(key, this);
					App.getInstance().getAccessCache()
							.removeListener(most_recent);
				}
				App.getInstance().getAccessCache().addListener(this);
			}
			save();
			App.getInstance().notifyDocAccessUpdated();
			break;
		case INVALID:
			invalidate();
			App.getInstance().notifyDocAccessUpdated();
			break;
		case FAILED_TO_CHECK:
			// failedAt is set only on the first failure after a success, so the long window counts
			// from that first failure.
			if (validatedAt != null && failedAt == null) {
				failedAt = now();
				save();
			}
			break;
		}
		return result;
	}

	public void invalidate() {
		synchronized (registry) {
			ValidityCheck existing = registry.get(key);
			registry.remove(key);
			if (existing != null) {
				App.getInstance().getAccessCache().removeListener(existing);
			}
			App.getInstance().getAccessCache().remove(getStoreKey());
			App.getInstance().getAccessCache().save();
		}
	}

	public boolean isFresh() {
		if (validatedAt == null) {
			return false;
		}
		long offset = now().getTime() - validatedAt.getTime();
		// An offset inside (0, short window) means fresh. A non-positive offset (server clock
		// behind) or one past the window falls through.
		shortWindow: {
			if (offset <= 0 || offset >= getShortWindowMillis()) {
				break shortWindow;
			}
			return true;
		}
		// The first time a check is seen outside the short window, this starts the long window now
		// and persists it. Example: validated 30 h ago with no failedAt, it is fresh now and for 7
		// more days.
		if (failedAt == null) {
			failedAt = now();
			save();
			return true;
		}
		offset = now().getTime() - failedAt.getTime();
		if (offset <= 0 || offset >= getLongWindowMillis()) {
			return false;
		}
		return true;
	}
	
	public long getShortWindowMillis() {
		// These products fit in int: 24 h is 86,400,000 ms and 7 days is 604,800,000 ms.
		return 24 * 3600 * 1000;
	}
	
	public long getLongWindowMillis() {
		return 7 * 24 * 3600 * 1000;
	}

	/**
	 * A recheck is needed when the check was never validated, has any recorded failure, has a
	 * validation time ahead of the server clock, or is past the short window.
	 */
	public boolean needsRecheck() {
		if (validatedAt == null) {
			return true;
		}
		if (failedAt != null) {
			return true;
		}
		long offset = now().getTime() - validatedAt.getTime();
		if (offset < 0) {
			return true;
		}
		if (offset > getShortWindowMillis()) {
			// 24 h
			return true;
		}
		return false;
	}

	protected Date now() {
		return UserSession.getInstance().getServerDate();
	}

	/**
	 * Byte layout: validatedAt ms (0 when null), failedAt ms (0 when null), then the writeState
	 * output. Any throwable gives false; otherwise the result is cache.save's.
	 */
	public final synchronized boolean save() {
		boolean result = false;
		try {
			SubscriptionCache cache = App.getInstance().getAccessCache();
			int key = getStoreKey();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeLong(validatedAt == null ? 0 : validatedAt.getTime());
			long resetTime = failedAt != null ? failedAt.getTime() : 0;
			dos.writeLong(resetTime);
			writeState(dos);
			cache.putBytes(key, baos.toByteArray());
			result = cache.save();
		} catch (Throwable th) {

		}
		return result;
	}

	/**
	 * Subclasses append their own state after the two timestamps in the same stream.
	 */
	protected abstract boolean writeState(DataOutput output);

	public int getMaxRetries() {
		return 3;
	}

	public int getRetryDelayMillis() {
		return 5000;
	}

}
