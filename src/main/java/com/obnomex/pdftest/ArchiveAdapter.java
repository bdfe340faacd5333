/*
 * Binds each MergedIssue of a list to an archive grid cell through an ArchiveTag stored on the
 * view. The tag holds the cell's current issue, download state, cover thumb and downloader. On
 * every bind the tag first drops its old downloader listener, then reads the issue's download
 * state and sets the overlay, labels and progress views from it. While a download runs, the tag
 * listens for progress and refreshes the grid through the fragment. Whether the delete mark shows
 * comes from the fragment's selection controller.
 */
package com.obnomex.pdftest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.subscription.MergedIssue;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.ViewIds;
import com.obnomex.util.thumbs.ThumbsManager;

import java.util.List;

/**
 * Archive grid: cover, release date and download state of each issue. State 0 is not loaded,
 * 1 and 2 are loading, 3 is ready.
 */
class ArchiveAdapter extends BaseAdapter {
	final PdfTestArchivFragment fragment;
	final List<MergedIssue> items;

	ArchiveAdapter(PdfTestArchivFragment fragment, List<MergedIssue> items) {
		this.fragment = fragment;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(fragment.getActivity()).inflate(LayoutIds.pdftest_arch_magitem, parent, false);
			ArchiveTag tag = new ArchiveTag(fragment);
			tag.coverView = (ImageView) view.findViewById(ViewIds.archItemCoverImageView);
			tag.progressBar = (ProgressBar) view.findViewById(ViewIds.archItemProgressBar);
			tag.progressText = (TextView) view.findViewById(ViewIds.archItemProgressText);
			view.setTag(tag);
		}
		ArchiveTag tag = (ArchiveTag) view.getTag();
		// A recycled cell may still be listening to the downloader of the issue it showed before.
		// Removing that listener keeps old progress from reaching this cell.
		if (tag.downloader != null) {
			tag.downloader.removeListener(tag);
			tag.downloader = null;
		}
		tag.issue = items.get(position);
		tag.state = App.getInstance().getDownloadTask(tag.issue);
		int state = tag.state.getState();

		// The thumb is requested with the tag as its callback. A cover that is not ready yet is
		// set later by onThumbReady, but only if the tag still holds this thumb.
		tag.cover = ThumbsManager.getInstance().getThumb2(tag.issue.getCoverUrl(false), null, tag);
		tag.coverView.setImageBitmap(tag.cover.getBitmap());
		((TextView) view.findViewById(ViewIds.archItemDetailsTextView)).setText(PdfTestArchivFragment.dateFormat.format(tag.issue.getReleaseDate()));

		// Only states 1 and 2 show progress. For example, state 3 hides both progress views and
		// the overlay, and shows the update label only if the issue changed.
		boolean loading = state == 1 || state == 2;
		tag.progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		tag.progressText.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		if (loading) {
			// The downloader is kept in the tag so that the next bind of this view can remove the
			// listener again.
			tag.downloader = tag.state.obtainDownloader(true);
			tag.downloader.addProgressListener(tag);
		}
		// State 0 marks the issue as new.
		view.findViewById(ViewIds.archItemNewLabel).setVisibility(state == 0 ? View.VISIBLE : View.INVISIBLE);
		view.findViewById(ViewIds.archItemUpdateLabel).setVisibility(state == 3 && tag.issue.isChanged() ? View.VISIBLE : View.INVISIBLE);
		// The overlay covers every cell whose issue is not in state 3.
		view.findViewById(ViewIds.archItemOverlay).setVisibility(state == 3 ? View.INVISIBLE : View.VISIBLE);
		view.findViewById(ViewIds.archItemDelMarkImageView).setVisibility(fragment.selectionController.isSelected(tag.issue) ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
