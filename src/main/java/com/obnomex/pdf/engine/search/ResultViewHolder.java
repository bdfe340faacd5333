/*
 * Holds the views of one search list row and fills them in one of three modes: scanning progress,
 * final result count, or a bound result with page thumbnail, page label and snippet. Thumbnails
 * are requested from the page cache with this holder as the callback. A tile delivered later is
 * passed to the main thread, where it is applied only if the row still shows that page.
 */
package com.obnomex.pdf.engine.search;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.pdf.PdfCallback;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.Tile;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;

public class ResultViewHolder implements PdfCallback {
	protected TextView titleView;
	protected TextView textView;
	protected ImageView thumbView;
	protected ImageView doubleThumbView;
	
	protected SearchResult result;

	final SearchResultAdapter adapter;
	
	public ResultViewHolder(SearchResultAdapter adapter, View view) {
		super();
		this.adapter = adapter;
		titleView = (TextView) view.findViewById(ViewIds.pdfTextSearchResultTitle);
		textView = (TextView) view.findViewById(ViewIds.pdfTextSearchResultText);
		thumbView = (ImageView) view.findViewById(ViewIds.pdfTextSearchResultThumbImg);
		doubleThumbView = (ImageView) view.findViewById(ViewIds.pdfTextSearchResultDoubleThumbImg);
	}
		
	/**
	 * The label is built from the adapter's scanningPages rather than from the pages argument.
	 */
	public void showScanning(int[] pages) {
		try {
			thumbView.setVisibility(View.GONE);
			doubleThumbView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			
			titleView.setText(StringIds.pdf_text_search_item_scanning);
			textView.setText(PdfReaderActivity.getInstance().getOverlay().getPageLabel(adapter.scanningPages));
		}
		catch (Throwable ex) {
			// avoid crashes
		}
	}
	
	/**
	 * Used for the trailing row after scanning has stopped; only the text view stays visible.
	 */
	public void showResultCount(int count) {
		try {
			thumbView.setVisibility(View.GONE);
			doubleThumbView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			
			// completedText is a format string from resources, filled with the result count.
			textView.setText(String.format(adapter.completedText, count));
		}
		catch (Throwable ex) {
			// avoid crashes
		}
	}
	
	public void bind(SearchResult result) {
		this.result = result;
		
		// show tile
		Tile r = PdfReaderActivity.getInstance().getPageCache().requestThumbTile(this.result.getPage().getIndex(), this);
		
		// Landscape pages use thumbView and other pages use doubleThumbView; a null tile leaves
		// the image empty until onTileLoaded supplies one.
		if (this.result.getPage().isLandscape()) {
			thumbView.setVisibility(View.VISIBLE);
			doubleThumbView.setVisibility(View.GONE);
			thumbView.setImageBitmap(r != null ? r.getBitmap() : null);
		}
		else {
			thumbView.setVisibility(View.GONE);
			doubleThumbView.setVisibility(View.VISIBLE);
			doubleThumbView.setImageBitmap(r != null ? r.getBitmap() : null);
		}
		
		titleView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		// The title is the label for the page's logical page numbers; the text is the snippet that
		// starts at the match.
		titleView.setText(PdfReaderActivity.getInstance().getOverlay().getPageLabel(this.result.getPage().getLogicalPageNo()));
		textView.setText(this.result.getSnippet());
	}

	@Override
	public void onTileLoaded(Tile r, boolean immediate) {
		// Views are touched only from the runnable posted to the main looper, whichever thread
		// calls this.
		new Handler(Looper.getMainLooper()).post(new ThumbLoadedUpdater(this, r));		
	}
}
