/*
 * Contract for the per-zip download task that DownloadZip hands out, with listener registration, a
 * percentage and a state.
 */
package com.obnomex.util.download;

public interface ZipDownloader {
	void start();
	boolean isFinished();
	DownloadZip getZip();
	void addListener(ZipDownloaderListener l);
	void removeListener(ZipProgressListener l);
	void addProgressListener(ZipProgressListener l);
	void setProgressListener(ZipProgressListener l);
	int getPercent();
	int getState();
}
