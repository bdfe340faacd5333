/*
 * Runnable that refreshes the activity's overlay, swallowing any error, including a null overlay.
 */
package com.obnomex.pdf;

class ReloadDocumentTask implements Runnable{
	
	final PdfReaderActivity activity;
	
	ReloadDocumentTask(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.overlay.refresh();
		} catch(Throwable t) {}
	}

}
