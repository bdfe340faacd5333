package com.obnomex.pdf.engine.search;

/**
 * Handle of a running search, as returned by SearchProvider.search.
 */
public interface SearchRequest {
	String getQuery();

	void cancel();
}
