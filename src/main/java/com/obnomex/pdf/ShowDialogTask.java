/*
 * Runnable that shows the activity's preview dialog; any failure propagates unguarded.
 */
package com.obnomex.pdf;

class ShowDialogTask implements Runnable {
	
	final PdfReaderActivity activity;
	
	ShowDialogTask(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getPreviewDialog().show();
	}

}
