/*
 * One phrase match on a page: its offset in the page's word-index text, a snippet, and the word
 * rectangles it covers, which draw paints over.
 */
package com.obnomex.pdf.engine.search;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.PdfTextRect;
import com.obnomex.resources.ColorIds;

public class SearchResult {
	/**
	 * Created on the first draw and shared by all results.
	 */
	private static Paint highlightPaint = null;
	
	private String query;
	private int matchStart;
	private String snippet;
	
	private PdfPage page;
	private PdfTextRect[] rects;
	
	public SearchResult(String phrase, int matchStart, String snippet, 
			PdfPage page, PdfTextRect[] rects) {
		
		super();
		this.query = phrase;
		this.matchStart = matchStart;
		this.snippet = snippet;
		this.page = page;
		this.rects = rects;
	}
	
	public String getSnippet() {
		return snippet;
	}
	
	public void draw(Canvas canvas, float displayedPageWidthPx, float displayedPageHeightPx, float pageLeft, float pageTop) {
		if (highlightPaint == null) {
			highlightPaint = new Paint();
			highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			highlightPaint.setColor(PdfReaderActivity.getInstance().getResources().getColor(ColorIds.pdf_text_search_result_marked_text));
		}
		
		int end = matchStart + query.length();
		
		for (int i = 0; i < rects.length; i++) {
			PdfTextRect rect = rects[i];
			// Each word is highlighted only over the characters inside the match. For a word at
			// startIndex 6 and matchStart 8, startChar is 2. If end is 10 and the word runs past
			// it, endChar is 10 - 6 = 4. Otherwise the highlight runs to the end of the word.
			int startChar = rect.startIndex < matchStart ? matchStart - rect.startIndex : 0;
			int endChar = rect.getEndIndex() > end ? end - rect.startIndex : rect.text.length();
			rect.drawHighlight(canvas, highlightPaint, startChar, endChar, displayedPageWidthPx, displayedPageHeightPx, pageLeft, pageTop);
		}
	}
	
	public PdfPage getPage() {
		return page;
	}
}
