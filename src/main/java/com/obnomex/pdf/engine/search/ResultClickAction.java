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
		// Clears the overlay's selection and highlights, jumps to the result's page, and scrolls
		// after a 500 ms delay.
		adapter.selectedResult = holder.result;
		PdfReaderActivity.getInstance().getOverlay().clearSelection();		
		PdfReaderActivity.getInstance().getOverlay().clearHighlights();		
		PdfReaderActivity.getInstance().goToLogicalPage(holder.result.getPage().getVerticalTiles(), false);
		PdfReaderActivity.getInstance().postDelayedScroll(500);     				
	}
}
