package com.obnomex.p4p.cloud;

import com.obnomex.events.EventCenter;
import com.obnomex.p4p.App;

import java.io.File;

/**
 * Opens the CloudManager and syncs it. With no cloud server the sync only stores the local state
 * and reports success without changes.
 */
public class CloudSync {
	private static CloudSync instance = null;
	private boolean successful = false;
	private boolean changes = false;

	public static synchronized void start() {
		if (instance == null) {
			CloudManager.open(new File(App.getInstance().getFilesDir(), "cloud"));
			instance = new CloudSync();
			EventCenter.post("evCloudManagerInitialized", CloudManager.getInstance());
		}
	}

	public static boolean isAvailable() {
		return instance != null;
	}

	public static CloudSync getInstance() {
		return instance;
	}

	public synchronized void sync() {
		CloudManager.getInstance().save();
		successful = true;
		changes = false;
		EventCenter.post("evCloudManagerSync", this);
	}

	public boolean isSuccessful() {
		return successful;
	}

	public boolean hasChanges() {
		return changes;
	}
}
