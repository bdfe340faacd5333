/*
 * Searches a document through per-page JSON word indexes kept in a wordindex folder, each named by
 * its one-based page number. Each search cancels the previous task and starts a SearchTask thread
 * that calls searchPage for every page. searchPage loads and caches a page's index on first use.
 * It turns each case-insensitive occurrence of the phrase into a SearchResult holding a snippet
 * and the word rectangles the match covers.
 */
package com.obnomex.pdf.engine.search;

import android.util.Log;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.DocumentSource;
import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.PdfTextRect;
import com.obnomex.resources.IntegerIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WordIndexSearchProvider implements SearchProvider {
	private boolean indexAvailable = false;
	private PdfPage[] pages;
	private PageWordIndex[] pageIndexes;
	private File indexDir;
	/**
	 * Maximum snippet length in characters; the constructor replaces it with a resource value.
	 */
	private int minChars = 80;
		
	private SearchTask currentTask = null;
	
	public WordIndexSearchProvider(File dir, DocumentSource pdfInfo) {
		try {
			this.pages = pdfInfo.getPages();
			this.pageIndexes = new PageWordIndex[pages.length];
			
			// check if available
			indexDir = new File(dir, "wordindex");
			indexAvailable = (indexDir.exists() && indexDir.isDirectory());
			
			if (indexAvailable) {
				// The index counts as available only if the folder holds at least one page file.
				indexAvailable = indexDir.list().length > 0;
			}
			
			minChars = PdfReaderActivity.getInstance().getResources().getInteger(IntegerIds.pdfTextSearchMinCharsInResult);
			
		} catch (Throwable ex) {
			Log.e(getClass().getSimpleName(), "Error PdfServerWordIndexSearchProvider init", ex);
			indexAvailable = false;			
		}
	}
		
	@Override
	public SearchRequest search(String phrase, SearchListener listener) {
		if (currentTask != null) {
			currentTask.cancel();
		}
		
		currentTask = new SearchTask(this, phrase, listener);
		return currentTask;
	}
	
	public List<SearchResult> searchPage(int pageIndex, String phrase) {
		ArrayList<SearchResult> r = new ArrayList<SearchResult>();
		
		if (pageIndex < 0 || pageIndex >= pageIndexes.length) return r;
		
		// Loaded on first use; a page that failed to load keeps its empty index and is not
		// retried.
		if (pageIndexes[pageIndex] == null) {
			pageIndexes[pageIndex] = PageWordIndex.load(new File(indexDir, (pageIndex + 1) + ".json"));
		}
		
		PageWordIndex wordIndex = pageIndexes[pageIndex];
		
		// find occurrences
		String lc = phrase.toLowerCase();
		int i = wordIndex.text.indexOf(lc);
		
		ArrayList<PdfTextRect> rects = new ArrayList<PdfTextRect>(); 
		
		while (i >= 0) {

			// find start word
			rects.clear();					
			int wi = -1;
			
			// Takes the word before the first word starting after the hit, which is the word
			// containing the hit. With word offsets 0, 6 and 12 and a hit at 8, the loop stops at
			// j = 2, so wi is 1.
			for (int j = 0; j < wordIndex.words.length; j++) {
				if (wordIndex.words[j].startIndex > i) {
					wi = j > 0 ? j - 1 : j;
					break;
				}
			} 
			
			// No word starts after the hit, so the hit lies in the last word.
			if (wi < 0) {
				// take last
				wi = wordIndex.words.length - 1;
			}
												
			// build rects
			int end = i + phrase.length();
			PdfTextRect rect = wordIndex.words[wi];
			
			// Collects words until one starts at or past the match end. A hit at 8 with length 6
			// ends at 14, so the words at 6 and 12 are taken.
			while (rect.startIndex < end) {
				rects.add(rect);
				
				wi++;
				
				if (wi >= wordIndex.words.length) {
					break;
				}
				
				rect = wordIndex.words[wi];
			}
			
			// The snippet starts at the match and runs for at most minChars characters, clipped at
			// the end of the text.
			r.add(new SearchResult(
					phrase, 
					i, 
					wordIndex.text.substring(i, Math.min(minChars + i, wordIndex.text.length())),
					pages[pageIndex],
					rects.toArray(new PdfTextRect[rects.size()])));
			
			// Resuming the search at i + 1 lets overlapping matches be reported as well.
			i = wordIndex.text.indexOf(lc, i + 1);
		}
		
		return r;
	}

	@Override
	public boolean isAvailable() {
		return indexAvailable;
	}

	@Override
	public void cancel() {
		if (currentTask != null) {
			currentTask.cancel();
		}
		
		currentTask = null;
	}
}
