/*
 * Runnable that removes the given KioskCellHolder from the given ZipDownloader's listeners when
 * run; a null downloader makes it do nothing.
 */
package de.fennolia.android.cell;

import com.obnomex.util.download.ZipDownloader;

class DetachListenerTaskA implements Runnable {

	private final KioskCellHolder holder;
	private final ZipDownloader downloader;

	DetachListenerTaskA(KioskCellHolder holder, ZipDownloader downloader) {
		this.holder = holder;
		this.downloader = downloader;
	}

	@Override
	public void run() {
		if (downloader != null) {
			downloader.removeListener(holder);
		}
	}

}
