package com.obnomex.pdf;

/**
 * Posted to the UI thread once every pending thumbnail file is written. It refreshes the reader's
 * overlay, if any.
 */
class ThumbnailDoneRunnable implements Runnable {

	final PageThumbnailLoader loader;

	ThumbnailDoneRunnable(PageThumbnailLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {

		if (loader.activity.overlay != null) {
			loader.activity.overlay.refresh();
		}

	}

}
