/*
 * Bookmarks screen: a grid of BitmapCache entries that opens the matching issue on a tap, or
 * toggles entries while BookmarkSelection is selecting. onResume and the dismissal of the delete
 * progress dialog both reload the cache and rebuild the adapter.
 */
package com.obnomex.pdftest;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.P4PFragment;
import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.p4p.cache.CacheEntry;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;

import java.text.SimpleDateFormat;
import java.util.List;

public class PdfTestBookmarksFragment extends P4PFragment implements
		DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {

	List<CacheEntry> bookmarks;
	GridView gridView;
	View editButton, cancelEditButton, confirmEditButton;
	BookmarkSelection bookmarkSelection;
	BookmarkAdapter adapter;
	ProgressDialog deleteProgressDialog;
	String pageFormat;

	/**
	 * Reloads the cache before reading its entries, then replaces the adapter; needs gridView from
	 * onCreateView.
	 */
	protected void loadBookmarks(int mode) {
		BitmapCache.getInstance().reload();
		bookmarks = BitmapCache.getInstance().getEntries();
		adapter = new BookmarkAdapter(this, bookmarks);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
	}
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle b) {
		View content = inflater.inflate(LayoutIds.pdftest_act_bookmarks,
				container, false);
		// Read from resources here, once the fragment is attached, since getString needs a
		// context.
		pageFormat = getString(StringIds.pdf_singlePageFormat);
		gridView = (GridView)content.findViewById(ViewIds.archGridView);
		gridView.setOnItemClickListener(this);
		editButton = content.findViewById(ViewIds.archEditBtn);
		cancelEditButton = content.findViewById(ViewIds.archEditCancelBtn);
		confirmEditButton = content.findViewById(ViewIds.archEditConfirmBtn);
		View[] addOnView = new View[]{ 
			confirmEditButton,
			cancelEditButton, 
		};
		deleteProgressDialog = new ProgressDialog(getActivity());
		deleteProgressDialog.setIndeterminate(true);
		deleteProgressDialog.setCancelable(false);
		deleteProgressDialog.setMessage(getText(StringIds.deleteProgressText));
		deleteProgressDialog.setOnDismissListener(this);
		bookmarkSelection = new BookmarkSelection(this, 
				editButton, cancelEditButton, confirmEditButton, 
				addOnView, 
				new View[] {  
					editButton, 
				}, 
				getText(StringIds.deleteComfirmText), deleteProgressDialog);
		// Entries are loaded here without an adapter; the grid is filled when onResume calls
		// loadBookmarks.
		BitmapCache.getInstance().reload();
		bookmarks = BitmapCache.getInstance().getEntries(); 
		return content;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// -1 here and 0 in onResume lead to the same reload.
		loadBookmarks(-1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BookmarkTag tag = (BookmarkTag) view.getTag();
		if (bookmarkSelection.isSelecting()) {
			// Toggles the entry and redraws so the selection mark shows.
			bookmarkSelection.toggleSelection(tag.entry);
			gridView.invalidateViews();
		} else {
			// The entry's page number is the key given to getIssue, and its version becomes the
			// start page for openPdf; the zoom flags come from the issue's publication properties.
			int pageNumber = tag.entry.getPageNumber();
			Issue item = App.getInstance().getReportStore().getIssue(pageNumber);
			((PdfTestActivity) getActivity()).openPdf(item, tag.entry.getVersion(), false, item.getPublication().getProperties().isPdfPortrait50Zoom(),
					item.getPublication().getProperties().isPdfLandscape50Zoom());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadBookmarks(0);
	}
}
