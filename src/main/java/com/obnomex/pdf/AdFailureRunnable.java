/*
 * Runs on the UI thread after an ad fails to load. If the reader activity exists and the listener
 * has a fragment, it passes that fragment to isFragmentHandled and then calls refreshPages.
 */
package com.obnomex.pdf;

class AdFailureRunnable implements Runnable {
	final AdLoadListener handler;
	AdFailureRunnable(final AdLoadListener handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
    	if (PdfReaderActivity.getInstance() != null) {
    		if (handler.fragment != null) {
    			PdfReaderActivity.getInstance().isFragmentHandled(handler.fragment);
    			PdfReaderActivity.getInstance().refreshPages();
    		}
        }
	}
}
