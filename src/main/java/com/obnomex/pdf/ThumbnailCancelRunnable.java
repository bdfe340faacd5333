package com.obnomex.pdf;

/**
 * Posted to the UI thread when a thumbnail save is cancelled. It refreshes the reader's overlay,
 * if any.
 */
class ThumbnailCancelRunnable implements Runnable {

	final PageThumbnailLoader loader;

	ThumbnailCancelRunnable(PageThumbnailLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		if (loader.activity.overlay != null) {
			loader.activity.overlay.refresh();
		}

	}

}
