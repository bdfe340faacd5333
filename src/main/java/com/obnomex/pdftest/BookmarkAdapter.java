/*
 * Binds cached bitmap entries to the bookmark grid, one cell per entry. A BookmarkTag on each view
 * holds the entry shown and its image view. The bitmap is requested asynchronously with the tag as
 * its callback. The date and page texts use the fragment's formats, and the delete mark follows
 * the fragment's bookmark selection.
 */
package com.obnomex.pdftest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.p4p.cache.CacheEntry;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.ViewIds;

import java.util.List;

/**
 * Bookmark grid: bitmap, date and page of each cached entry.
 */
class BookmarkAdapter extends BaseAdapter {
	final PdfTestBookmarksFragment fragment;
	final List<CacheEntry> entries;

	BookmarkAdapter(PdfTestBookmarksFragment fragment, List<CacheEntry> entries) {
		this.fragment = fragment;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(fragment.getActivity()).inflate(LayoutIds.pdftest_bmarks_item, parent, false);
			BookmarkTag tag = new BookmarkTag();
			tag.image = (ImageView) view.findViewById(ViewIds.archItemCoverImageView);
			view.setTag(tag);
		}
		BookmarkTag tag = (BookmarkTag) view.getTag();
		// The entry is stored before the bitmap is requested, so the callback can tell whether the
		// cell still shows it. The page text prints the version plus 1, so version 0 shows as page
		// 1.
		tag.entry = entries.get(position);
		// Whatever loadBitmapAsync returns now is shown at once. When loading finishes, the tag
		// replaces it only if tag.entry is still this entry.
		tag.image.setImageBitmap(tag.entry.loadBitmapAsync(tag));
		((TextView) view.findViewById(ViewIds.bmarkItemIssueText)).setText(fragment.dateFormat.format(tag.entry.getDate()));
		((TextView) view.findViewById(ViewIds.bmarkPageText)).setText(String.format(fragment.pageFormat, tag.entry.getVersion() + 1));
		view.findViewById(ViewIds.archItemDelMarkImageView).setVisibility(fragment.bookmarkSelection.isSelected(tag.entry) ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
