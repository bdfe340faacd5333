package com.obnomex.pdf.engine.search;

import com.obnomex.pdf.PdfReaderActivity;

class ResultClickAction implements Runnable {
	final SearchResultAdapter adapter;
	final ResultViewHolder holder;

	ResultClickAction(SearchResultAdapter adapter, ResultViewHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void run() {
		// Closes the overlay's clouds and hides it, jumps to the result's page, and scrolls to it
		// again after a 500 ms delay.
		adapter.selectedResult = holder.result;
		PdfReaderActivity.getInstance().getOverlay().dismissOuter();		
		PdfReaderActivity.getInstance().getOverlay().hideOverlay();		
		PdfReaderActivity.getInstance().goToLogicalPage(holder.result.getPage().getLogicalPageIdx(), false);
		PdfReaderActivity.getInstance().postDelayedScroll(500);     				
	}
}
