/*
 * Stores last-read pages and page bookmarks as cloud key values, and turns cloud manager events
 * into a bookmarks-updated event. A single instance is created at class load, and its constructor
 * subscribes it to the three cloud events it handles. Callers pass 0-based pages, while keys and
 * stored values use 1-based pages. The page and bookmark methods do nothing or return a default
 * when the cloud manager is unavailable, and they log errors instead of throwing.
 */
package com.obnomex.p4p.cloud;

import android.util.Log;

import com.obnomex.events.EventCenter;
import com.obnomex.events.EventListener;
import com.obnomex.events.EventManager;

import java.util.Date;

public class BookmarkManager implements EventListener {
	private static CloudHelper helper = new CloudHelper();
	private static BookmarkManager instance = new BookmarkManager();
	
	public BookmarkManager() {
		for (String e : new String[] {"evCloudManagerInitialized", "evCloudManagerSync", "evCloudManagerFileReady"})
			EventManager.addListener(e, this);
	}
	
	public static BookmarkManager getInstance() {
		return instance;
	}
	
	public static CloudHelper getHelper() {
		return helper;
	}
	
	/**
	 * Returns 0 when the cloud is unavailable or the read throws, and -1 when no value exists.
	 * Otherwise it returns the stored page minus one, so a stored 5 yields 4.
	 */
	public int getLastReadPage(int pdfId) {
		if (CloudManager.isAvailable()) {
			try {
				CloudKeyValue value = CloudManager.getInstance().getKeyValue(
						String.format("lrp_%1$s", pdfId));
				return (value==null?-1:Integer.parseInt(value.getValue()) - 1);
			} catch (Throwable t) { Log.e("CBM", "getLastReadPage", t); }
		}
		return 0;
	}

	/**
	 * A bookmark counts only if its key exists and is not marked deleted.
	 */
	public boolean hasBookmark(int pdfId, int pageNo) {
		if (CloudManager.isAvailable()) {
			try {
				CloudKeyValue value = CloudManager.getInstance().getKeyValue(
						String.format("bmp_%1$s_%2$s", pdfId, pageNo+1));
				return !(value == null || value.isDeleted());
			} catch (Throwable t) { Log.e("CBM", "hasBookmark", t); }
		}
		return false;
	}

	public void setLastReadPage(int pdfId, int pageNo) {
		if (CloudManager.isAvailable()) {
			try {
				CloudManager.getInstance().setKeyValue(
						String.format("lrp_%1$s", pdfId), Integer.toString(pageNo+1));
			} catch (Throwable t) { Log.e("CBM", "setLastReadPage", t); }
		}
	}

	public void unsetBookmark(int pdfId, int pageNo) {
		if (CloudManager.isAvailable()) {
			try {
				CloudKeyValue value = CloudManager.getInstance().getKeyValue(
						String.format("bmp_%1$s_%2$s", pdfId, pageNo+1));
				if (value != null)
					value.delete();
			} catch (Throwable t) { Log.e("CBM", "unsetBookmark", t); }
		}
	}

	/**
	 * The stored value is the helper's current timestamp.
	 */
	public void setBookmark(int pdfId, int groupId, Date releaseDate, int pageNo) {
		if (CloudManager.isAvailable()) {
			try {
				CloudManager.getInstance().setKeyValue(
						String.format("bmp_%1$s_%2$s", pdfId, pageNo+1), Long.toString(getHelper().getTimestamp()));
			} catch (Throwable t) { Log.e("CBM", "setBookmark", t); }
		}
	}
	
	/**
	 * Returns true if the entry had a cloud file or key values to hand to the manager.
	 */
	public boolean saveEntry(CloudEntry entry) {
		if (CloudManager.isAvailable()) {
			boolean ok = false;
			if (entry.getCloudFile() != null) {
				CloudManager.getInstance().saveFile(entry.getCloudFile());
				ok = true;
			}
			if (entry.getKeyValues() != null) {
				CloudManager.getInstance().saveKeyValue(entry.getKeyValues());
				ok = true;
			}
			return ok;
		}
		return false;
	}

	public void commit() {
		CloudManager.getInstance().save();
	}

	@Override
	public boolean onEvent(String event, Object payload) {
		if (event.equals("evCloudManagerInitialized")) {
			notifyBookmarksUpdated();
		} else if (event.equals("evCloudManagerSync")) {
			CloudSync sync = (CloudSync) payload;
			if (sync.isSuccessful() && sync.hasChanges()) {
				notifyBookmarksUpdated();
			}
		} else if (event.equals("evCloudManagerFileReady")) {
			// Only files whose Type metadata is cut_out or text_cut trigger a notification; a file
			// without Type counts as bookmark and does not.
			CloudFile file = (CloudFile) payload;
			String type = file.getMetadataString("Type", "bookmark");
			if (type.equals("cut_out") || type.equals("text_cut"))
				notifyBookmarksUpdated();
		}
		return true;
	}

	protected void notifyBookmarksUpdated() {
		EventCenter.post("evBookmarksUpdated", (Object) this);
	}
	
	public void onReset() {
	}
}
