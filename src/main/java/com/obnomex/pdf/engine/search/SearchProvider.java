/*
 * Starts phrase searches that report to a listener, and cancels them.
 */
package com.obnomex.pdf.engine.search;

public interface SearchProvider {
	public SearchRequest search(String phrase, SearchListener listener);
	public boolean isAvailable();	
	public void cancel();
}
