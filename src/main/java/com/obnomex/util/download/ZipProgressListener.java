/*
 * Callback that receives a downloader's progress as a percentage and as byte counts.
 */
package com.obnomex.util.download;

public interface ZipProgressListener {
	void onProgress(ZipDownloader dlr, int percent);
	void onProgressDetail(ZipDownloader dlr, int dlBytes, int rqBytes);
}
