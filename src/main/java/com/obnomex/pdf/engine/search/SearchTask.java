/*
 * A thread, started by its constructor, that walks the open document's pages in order. For each
 * page it asks the provider for matches and reports the page, the appended results and, at the
 * end, the full list to the listener.
 */
package com.obnomex.pdf.engine.search;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.PdfPage;

import java.util.ArrayList;
import java.util.List;

class SearchTask extends Thread implements SearchRequest {
	final WordIndexSearchProvider owner;
	
	private String phrase;
	private SearchListener listener;

	/**
	 * Volatile so that a cancel from another thread is seen by the loop, which checks it before
	 * each page and before each result callback.
	 */
	private volatile boolean cancelled = false;
	@SuppressWarnings("unused")
	private boolean finished = false;
	
	private List<SearchResult> results = new ArrayList<SearchResult>();
			
	SearchTask(WordIndexSearchProvider owner, String search, SearchListener listener) {
		super();
		this.owner = owner;
		this.phrase = search;
		this.listener = listener;
		
		// Starting here means the request returned by the provider is already running.
		start();
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	public String getQuery() {
		return phrase;
	}
	
	@Override
	public void run() {
		// With no open document the thread ends without any callback, so onScanFinished is never
		// sent.
		if (PdfReaderActivity.getDocument() == null) return;
		
		PdfPage[] pages = PdfReaderActivity.getDocument().getPages();
		
		for (int i = 0; i < pages.length; i++) {
			if (cancelled) return;
			
			if (listener != null) {
				listener.onPageScanned(SearchTask.this, pages[i], results);
			}
			
			// A page already being searched when cancel arrives still completes, and its results
			// are added but not reported.
			List<SearchResult> pageResults = owner.searchPage(i, phrase);
			results.addAll(pageResults);
			
			if (listener != null && !cancelled) {
				listener.onResultsAppended(SearchTask.this, pageResults, results);
			}
		}
		
		finished = true;
		
		if (listener != null && !cancelled) {
			listener.onScanFinished(SearchTask.this, results);
		}
	}	
}
