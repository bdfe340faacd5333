/*
 * Opens a PDF file on a background thread and fills the reader's shared static state: the media
 * content handler, the offline pinboard and the overlay data. Back on the UI thread, success
 * publishes the opened document. Failure clears the pinboard, document and content handler. In
 * both cases the activity's reader is initialised with the result, and the activity's loadTask
 * reference is cleared.
 */
package com.obnomex.pdf;

import android.os.AsyncTask;

import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.article.IconCache;
import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.p4p.cache.EmptyCacheBucket;
import com.obnomex.pdf.engine.DocumentSource;

import java.io.File;

public class OpenDocumentTask extends AsyncTask<File, Void, Boolean> {

	final PdfReaderActivity activity;

	DocumentSource document = null;

	public OpenDocumentTask(PdfReaderActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the first file is used. Any throwable turns into false, including the one from an empty
	 * params array or from the media and overlay steps. The document field may then be set, but it
	 * is published only on success.
	 */
	protected Boolean openDocument(File... params) {
		try {

			File file = params[0];
			document = activity.openDocument(file);
			if (document == null) {
				return false;
			}


			if(activity.hasMedia()) {
				// The icon cache is rooted at the folder that holds the opened document, and media
				// is loaded for that file.
				IconCache.init(document.getFile().getParentFile());
				PdfReaderActivity.contentHandler = IconCache.loadMedia(document.getFile());
			}

			// Only offline: a missing pinboard comes from the local bitmap cache when a bookmarks prefix
			// exists, and is an empty bucket otherwise. Online, the pinboard is left as it is.
			if (!AppConfig.networkAvailable) {

				if (PdfReaderActivity.pinboard == null && activity.getBookmarksPrefix() != null) {
					BitmapCache.openDefault(activity.getBaseContext());
					PdfReaderActivity.pinboard = BitmapCache.getInstance().loadBucket(activity.getBookmarksPrefix());
				} else if (PdfReaderActivity.pinboard == null) {
					PdfReaderActivity.pinboard = new EmptyCacheBucket();
				}

			}

			// Overlay data is built whether or not the network is available.
			PdfReaderActivity.overlayData = activity.createOverlayData(document);
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}

	protected void onDocumentOpened(Boolean result) {
		if (result) {
			// The document becomes visible to the rest of the reader only here, on the UI thread,
			// after the background work has finished.
			PdfReaderActivity.document = document;
		} else {
			PdfReaderActivity.pinboard = null;
			PdfReaderActivity.document = null;
			PdfReaderActivity.contentHandler = null;
		}
		activity.initReader(result);
		// Cleared after initReader, so the activity stops referring to this finished task.
		activity.loadTask = null;
	}

	@Override
	protected Boolean doInBackground(File... params) {
		return openDocument(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDocumentOpened(result);
	}
}
