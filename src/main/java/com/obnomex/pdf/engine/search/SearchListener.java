/*
 * Callbacks from a running search: one before each page is searched, one after that page's results
 * are added, and one at the end.
 */
package com.obnomex.pdf.engine.search;

import com.obnomex.pdf.engine.PdfPage;

import java.util.List;

public interface SearchListener {
	public void onPageScanned(SearchRequest search, PdfPage page, List<SearchResult> resultsSoFar);
	public void onScanFinished(SearchRequest search, List<SearchResult> result);
	public void onResultsAppended(SearchRequest search, List<SearchResult> appendedResults, List<SearchResult> currentTotal);
}
