/*
 * Callback for being told that a downloader's zip changed.
 */
package com.obnomex.util.download;

public interface ZipDownloaderListener {
	void onZipChanged(ZipDownloader dlr);
}
