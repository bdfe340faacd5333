/*
 * Runnable that refreshes the overlay only when one exists; other errors still propagate.
 */
package com.obnomex.pdf;

class SafeReloadTask implements Runnable {
	
	final PdfReaderActivity activity;
	
	SafeReloadTask(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(activity.overlay != null)
		activity.overlay.refresh();
	}

}
