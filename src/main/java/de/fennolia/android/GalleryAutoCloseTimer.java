/*
 * Runs off the UI thread, sleeps 30500 ms, then posts the idle check to the UI thread.
 */
package de.fennolia.android;

class GalleryAutoCloseTimer implements Runnable {
	final GalleryActivity activity;
	GalleryAutoCloseTimer(final GalleryActivity activity) {
		this.activity = activity;
	}
	@Override public void run() {
		try {
			// The extra 500 ms past the 30000 ms threshold means an interaction made just as the
			// timer started already counts as idle when checked.
			Thread.sleep(30500L);
		}
		catch (final Throwable ignored) {
		}
		activity.runOnUiThread(new GalleryAutoCloseCheck(this));
	}
}
