/*
 * Renders a set of pages to PNG files reserved in the pinboard and reports on the UI thread when
 * all are written or when saving is cancelled. The constructor reserves one file per page and
 * queues a tile save, with this object as the callback. onFileReady removes each finished file
 * from the pending list and, once the list is empty, hides progress and posts an overlay refresh.
 * Both run under this object's lock, so a callback cannot see the list while it is still being
 * filled.
 */
package com.obnomex.pdf;

import android.graphics.Bitmap;

import com.obnomex.p4p.cache.CacheBucket;
import com.obnomex.p4p.cache.CacheEntry;
import com.obnomex.pdf.engine.PdfPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PageThumbnailLoader implements SaveCallback {

	List<File> pendingFiles;
	final PdfReaderActivity activity;
	String prefix;
	int[] pageIndexes;

	public PageThumbnailLoader(PdfReaderActivity activity, int[] indexes, CacheBucket pinboard) {
		this.activity = activity;
		pendingFiles = new ArrayList<File>();
		prefix = "";
		pageIndexes = indexes;

		synchronized (this) {
		for (int i = 0; i < indexes.length; i++) {
			PdfPage page = activity.getPageArray()[indexes[i]];
			int idx = page.getLogicalPageIdx()[0];
			// Adding a null bitmap reserves an entry keyed by the page's first logical index. Only
			// entries that have a file are rendered.
			CacheEntry e = PdfReaderActivity.pinboard.addBitmap(null, idx);
			if (e != null && e.getFile() != null) {
				File file = e.getFile();
				pendingFiles.add(file);
				// Portrait pages are rendered at the double bookmark width, other pages at the
				// single width, all as PNG with quality 100.
				activity.getPageCache().saveTileToFile(pageIndexes[i], page.isPortrait() ? activity.bookmarkPageDoubleWidth : activity.bookmarkPageWidth, activity.bookmarkPageHeight, file, Bitmap.CompressFormat.PNG, 100, this);
			}

		}
		}

	}

	void notifyDone() {
		activity.hideProgress();
		activity.runOnUiThread(new ThumbnailDoneRunnable(this));
	}

	@Override
	public synchronized void onFileReady(File file, int index, int startIndex) {
		// A null file signals cancellation. The lists are then dropped, so any later callbacks
		// fall through and do nothing.
		if (file == null) {
			notifyCancelled();
			pendingFiles = null;
			pageIndexes = null;
		} else if (pendingFiles != null) {
			Iterator<File> it = pendingFiles.iterator();
			while (it.hasNext()) {
				File f = it.next();
				// Every matching entry is removed, so a file listed twice needs only one callback.
				if (file.equals(f)) {
					it.remove();
				}
			}
			if (pendingFiles.isEmpty()) {
				notifyDone();
			}
		}
	}

	void notifyCancelled() {
		activity.hideProgress();
		activity.runOnUiThread(new ThumbnailCancelRunnable(this));
	}

}
