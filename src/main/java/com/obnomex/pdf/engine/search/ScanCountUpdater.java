/*
 * Runs on the main thread to publish the result count to the list, adding one trailing row for
 * scanning progress or the final count.
 */
package com.obnomex.pdf.engine.search;

class ScanCountUpdater implements Runnable {
	final SearchResultAdapter adapter;
	
	ScanCountUpdater(SearchResultAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	public void run() {
		adapter.itemCount = adapter.results.size();
		
		if (adapter.scanCompleted || adapter.scanningPages != null) {
			adapter.itemCount ++;
		}
		
		adapter.notifyDataSetChanged();
	}
}
