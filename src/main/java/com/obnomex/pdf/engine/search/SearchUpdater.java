/*
 * Main-thread step after an edit: a phrase of at least the minimum length clears the results and
 * starts a provider search, and a shorter one leaves the results as they are.
 */
package com.obnomex.pdf.engine.search;

class SearchUpdater implements Runnable {
	final String query;
	final SearchResultAdapter adapter;
	
	SearchUpdater(SearchResultAdapter adapter, String query) {
		super();
		this.adapter = adapter;
		this.query = query;
	}
	
	public void run() {
		adapter.itemCount = adapter.results.size();
		 
		if (query.length() >= adapter.getMinPhraseLength()) {
			adapter.itemCount = 0;
			adapter.results.clear();
			adapter.task = adapter.provider.search(query, adapter);
		}
				
		adapter.notifyDataSetChanged();
	}	
}
