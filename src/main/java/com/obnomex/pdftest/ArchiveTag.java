package com.obnomex.pdftest;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnomex.p4p.subscription.MergedIssue;
import com.obnomex.util.download.DownloadZip;
import com.obnomex.util.download.ZipDownloader;
import com.obnomex.util.download.ZipProgressListener;
import com.obnomex.util.thumbs.Thumb;
import com.obnomex.util.thumbs.ThumbCallback;

/**
 * Tag of one archive cell: the issue, its download state and the views that show them. It takes
 * the cover thumb and the download progress of the issue the cell shows at that moment.
 */
class ArchiveTag implements ThumbCallback, ZipProgressListener {
	final PdfTestArchivFragment fragment;
	MergedIssue issue;
	DownloadZip state;
	Thumb cover;
	ZipDownloader downloader;
	ImageView coverView;
	ProgressBar progressBar;
	TextView progressText;

	ArchiveTag(PdfTestArchivFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgress(Thumb t, int progress) {
	}

	@Override
	public boolean onThumbReady(Thumb t) {
		if (t == cover) {
			coverView.setImageBitmap(t.getBitmap());
		}
		return false;
	}

	@Override
	public void onProgress(ZipDownloader dlr, int percent) {
		// An error or the end of the download: the grid shows the new state.
		if (dlr == downloader) {
			fragment.gridView.invalidateViews();
		}
	}

	@Override
	public void onProgressDetail(ZipDownloader dlr, int dlBytes, int rqBytes) {
		if (dlr != downloader) {
			return;
		}
		if (dlBytes >= rqBytes) {
			fragment.gridView.invalidateViews();
		} else {
			progressBar.setMax(rqBytes);
			progressBar.setProgress(dlBytes);
			progressText.setText(String.format(fragment.pageCountFormat, dlBytes, rqBytes));
		}
	}
}
