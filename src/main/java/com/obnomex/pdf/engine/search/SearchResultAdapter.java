/*
 * Drives the search panel. Editing the attached EditText cancels a request whose query differs,
 * and a new search is started on the main thread once the phrase is long enough. The provider's
 * task reports from its own thread through the listener methods, which accept calls only from the
 * current task. Those callbacks update the results and the scan state under the adapter lock, then
 * post ScanCountUpdater, so the list's count changes on the main thread. The list shows one row
 * per result plus a trailing progress or count row, and a click stops the search and jumps to that
 * result's page.
 */
package com.obnomex.pdf.engine.search;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.resources.IntegerIds;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter implements TextWatcher, AdapterView.OnItemClickListener, SearchListener {
	protected List<SearchResult> results = new ArrayList<SearchResult>();
	
	protected EditText editText;
	protected ListView listView;
	/**
	 * Phrases shorter than this never start a search; the constructor replaces the default with a
	 * resource value.
	 */
	protected int minPhraseLength = 3;
	/**
	 * Set when the current task finishes; together with scanningPages, it decides whether the
	 * trailing row is counted.
	 */
	protected boolean scanCompleted = false;
	/**
	 * Logical page numbers of the page being scanned; when non-null, the trailing row shows
	 * progress instead of the count.
	 */
	protected int[] scanningPages;
	protected SearchResult selectedResult;
	
	protected int itemCount = 0; // count reported to the list, updated on the main thread
	
	/**
	 * The only request whose callbacks are accepted; it is set to null when that request finishes,
	 * so later callbacks are ignored.
	 */
	protected SearchRequest task;
	protected SearchProvider provider;
	
	protected String completedText;
	
	/**
	 * A single runnable that is reposted after every accepted callback to refresh itemCount.
	 */
	private Runnable updateRunnable = new ScanCountUpdater(this);
	
	protected ResultViewHolder createHolder(View view) {
		return new ResultViewHolder(this, view);
	}
	
	public int getMinPhraseLength() {
		return minPhraseLength;
	}
	
	public SearchResultAdapter(SearchProvider provider) {
		super();
		this.provider = provider;
		this.minPhraseLength = PdfReaderActivity.getInstance().getResources().getInteger(IntegerIds.pdfTextSearchMinPhraseLen);
		this.completedText = PdfReaderActivity.getInstance().getResources().getString(StringIds.pdf_text_search_scanning_completed);
	}
	
	public synchronized void attachEditText(EditText editText) {
		this.editText = editText;
		
		// The running query is restored before the watcher is added, so setting the text here does
		// not start another search.
		if (task != null) {
			this.editText.setText(task.getQuery());
		}
		
		this.editText.addTextChangedListener(this);
	}
	
	public synchronized void attachListView(ListView listView) {
		this.listView = listView;
		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
	}
		
	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {		
	}

	@Override
	public synchronized void afterTextChanged(Editable let) {
		try {
			// Any edit clears the selection and the finished flag. A request is cancelled only
			// when the new text differs ignoring case, so a case-only edit keeps it running. The
			// new search itself is started by SearchUpdater on the UI thread.
			clearSelection();
			scanCompleted = false;
			
			final String s = let.toString();
			
			// cancel current request
			if (task != null && !task.getQuery().equalsIgnoreCase(s)) {
				task.cancel();					
				// Clearing this stops the trailing row from showing progress for the cancelled
				// request.
				scanningPages = null;
			}
			
			// switch to main thread for updates
			PdfReaderActivity.getInstance().runOnUiThread(new SearchUpdater(this, s));
		}
		catch (Throwable ex) {
			// avoid crashes
		}

	}
	
	public void cancelSearch() {
		try {
			provider.cancel();
		}
		catch (Throwable ex) {			
			// avoid crashes
		}
	}

	@Override
	public synchronized void onPageScanned(SearchRequest task, PdfPage page, List<SearchResult> resultsSoFar) {
		try {
			// Drops calls from a replaced task that is still looping through pages.
			if (task == this.task) {
				// Holds the current page's logical page numbers, which label the "scanning" row.
				scanningPages = page.getLogicalPageNo();
				
				// pdf reader activity thread
				new Handler(Looper.getMainLooper()).post(updateRunnable);
				listView.postInvalidateDelayed(500);
			}
		}
		catch (Throwable ex) {			
			// avoid crashes
		}
	}

	@Override
	public synchronized void onScanFinished(SearchRequest task, List<SearchResult> result) {
		try {
			if (task == this.task) {
				// The task's full list replaces whatever was appended so far, and task is dropped
				// so that no further callbacks are accepted.
				results.clear();
				results.addAll(result);
				this.task = null;
				this.scanCompleted = true;
				this.scanningPages = null;
				
				// pdf reader activity thread
				new Handler(Looper.getMainLooper()).post(updateRunnable);		
				listView.postInvalidateDelayed(500);
			}
		}
		catch (Throwable ex) {			
			// avoid crashes
		}
	}

	@Override
	public synchronized void onResultsAppended(SearchRequest task, List<SearchResult> appendedResults, List<SearchResult> currentTotal) {
		try {
			if (task == this.task) {
				// Results grow here on the search thread; the list sees the new size only after
				// the posted ScanCountUpdater sets itemCount on the main thread.
				this.results.addAll(appendedResults);
				
				// pdf reader activity thread
				new Handler(Looper.getMainLooper()).post(updateRunnable);				
				listView.postInvalidateDelayed(500);				
			}
		}
		catch (Throwable ex) {			
			// avoid crashes
		}		
	}

	public synchronized SearchResult getSelectedResult() {
		return selectedResult;
	}

	public synchronized void clearSelection() {
		selectedResult = null;
	}

	@Override
	public synchronized int getCount() {
		return itemCount;
	}

	@Override
	public synchronized Object getItem(int pos) {
		// Rows are not exposed as items; getView and onItemClick read the row's holder from the
		// view tag instead.
		return null;
	}

	@Override
	public synchronized long getItemId(int pos) {
		return pos;
	}

	@Override
	public synchronized View getView(int pos, View view, ViewGroup container) {		
		// inflate
		if (view == null) {
			LayoutInflater inf = LayoutInflater.from(container.getContext());
			view = inf.inflate(LayoutIds.pdf_text_search_result_item, container, false);
			// The holder is stored as the view's tag so that recycled views and clicks can reach
			// it.
			ResultViewHolder vh = createHolder(view);
			view.setTag(vh);
		}
		
		// bind
		ResultViewHolder vh = (ResultViewHolder) view.getTag();
		
		// The position equal to the result count is the trailing row. For example, with 4 results,
		// rows 0-3 bind results and row 4 shows either progress or the completed text with 4.
		if (pos == results.size()) {
			// last item, shows "scanning", ... OR scanning completed
			if (scanningPages == null) {
				vh.showResultCount(results.size());
			}
			else {
				vh.showScanning(scanningPages);
			}
		}
		else {		
			vh.bind(results.get(pos));
		}

		return view;
	}

	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ResultViewHolder vh = (ResultViewHolder) view.getTag();
		
		// Only rows whose holder has had a result bound react to a click.
		if (vh != null && vh.result != null) {
			try {
				// Stops the running search before navigating; any failure here is ignored.
				provider.cancel();
			}
			catch (Throwable th) {
				
			}
			
			// Navigation runs later on the main thread through ResultClickAction, which also
			// records the selected result.
			new Handler(Looper.getMainLooper()).post(new ResultClickAction(this, vh));				
			parent.postInvalidateDelayed(200);			
		}
	}
}
