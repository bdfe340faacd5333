/*
 * A file tracked by the cloud manager, with its name, modification time, metadata and sync,
 * download and deletion flags. The manager derives both the local path and the remote URL from the
 * name. download queues this object on the app executor. run then fetches the file, marks it
 * downloaded, saves the manager and posts evCloudManagerFileReady, or posts a file error.
 */
package com.obnomex.p4p.cloud;

import android.util.Log;

import com.obnomex.events.EventCenter;
import com.obnomex.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CloudFile implements Runnable {
	protected String name;
	protected Date lastModified;
	protected JSONObject metadata;
	protected boolean sync, downloaded, deleted;
	protected CloudManager manager;
	
	public CloudFile(CloudManager manager, String name, Date lastModified, JSONObject metadata, boolean sync) {
		this.manager = manager;
		this.name = name;
		this.lastModified = lastModified;
		this.metadata = metadata;
		downloaded = false;
		this.sync = sync;
	}
	
	public static CloudFile fromJson(final JSONObject jCloudFile) {
		if (jCloudFile == null)
			return null;
		try {
			// Expects lastModified as yyyy-MM-dd HH:mm:ss; a missing key or bad date returns null
			// after printing the trace.
			SimpleDateFormat sdfModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			CloudFile cloudFile = new CloudFile(CloudManager.getInstance(), jCloudFile.getString("name"), 
					sdfModified.parse(jCloudFile.getString("lastModified")), 
					jCloudFile.getJSONObject("metadata"), 
					jCloudFile.getBoolean("isSync"));
			cloudFile.setDownloaded(jCloudFile.getBoolean("isDownloaded"));
			// A file flagged as deleted also has its local copy removed here.
			if (jCloudFile.getBoolean("isDeleted"))
				cloudFile.delete();
			return cloudFile;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	public String getMetadataString(final String metadata, final String fallback) {
		return this.metadata.optString(metadata, fallback);
	}
	
	public void setSync(boolean sync) {
		this.sync = sync;
	}
	
	/**
	 * True while the file has not been marked in sync.
	 */
	public boolean needsSync() {
		return !sync;
	}

	public boolean isSync() {
		return sync;
	}

	public synchronized void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	
	public boolean isDeleted() {
		return deleted;
	}

	public boolean isDownloaded() {
		return downloaded;
	}
	
	public File getFile() {
		return manager.getFile(name);
	}
	
	public String getUrl() {
		return manager.getUrl(name);
	}
	
	public String getName() {
		return name;
	}
	
	public Date getLastModified() {
		return lastModified;
	}
	
	public JSONObject getMetadata() {
		return metadata;
	}

	public boolean delete() {
		// A missing local file counts as deleted, and a successful delete also clears downloaded.
		deleted = getFile().exists() ? getFile().delete() : true;
		if (deleted)
			downloaded = false;
		return deleted;
	}
	
	public void download() {
		// Skips files already downloaded; the fetch runs on the executor, not the calling thread.
		if (!isDownloaded()) {
			com.obnomex.p4p.App.getExecutor().execute(this);
		}
	}

	@Override
	public synchronized void run() {
		try  {
			Log.e("CloudFile.run()", "downloading: "+getFile().getName());
			boolean ok = FileUtils.downloadFile(getUrl(), getFile(), true);
			if (!ok)
				throw new Exception("File not downloaded");
			setDownloaded(true);
			manager.save();
			EventCenter.post("evCloudManagerFileReady", this);
		} catch (Throwable t) {
			Log.e("CloudFile.run()", "error", t);
			CloudError.postFileError(manager, this, t);
		} 
	}
}
