/*
 * Adds the current page's bitmap as a bookmark without blocking the UI thread. A progress dialog
 * opens before the work starts. With the network up, a cloud cut-out entry is built and saved.
 * Offline, the bitmap is shrunk to fit the bookmark size and stored in the shared static pinboard
 * bucket. When the work finishes, the progress dialog is hidden, and a confirmation dialog follows
 * only on success.
 */
package com.obnomex.pdf;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.cloud.BookmarkManager;
import com.obnomex.p4p.cloud.CloudEntry;
import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.resources.StringIds;

class AddBookmarkTask extends AsyncTask<Void, Void, Boolean> {
	final PdfReaderActivity activity;
	Bitmap bitmap;

	int pageNumber;
	PdfPage page;

	public AddBookmarkTask(PdfReaderActivity activity, Bitmap b, PdfPage page) {
		this.activity = activity;
		this.bitmap = b;
		// The page's first logical page index is the key under which the bitmap is stored in the
		// pinboard.
		pageNumber = page.getLogicalPageIdx()[0];
		this.page = page;
	}

	/**
	 * Runs on the background thread through doInBackground. Offline, it returns false when no
	 * pinboard exists. It also returns false when anything is thrown while scaling or storing.
	 */
	protected Boolean addBookmark(Void... params) {
		if (AppConfig.networkAvailable) {
			// The online path uses only the issue, group, release date and raw page index. The
			// pinboard and the bookmark size limits play no part here.
			CloudEntry bookmarkEntry = BookmarkManager.getHelper().createCutOut(
					bitmap,
					activity.getIssueId(),
					activity.getGroupId(),
					activity.getReleaseDate(),
					page.getIndex()
			);

			return BookmarkManager.getInstance().saveEntry(bookmarkEntry);
		} else if (PdfReaderActivity.pinboard == null) {
			return false;
		} else {
			try {
				int bookmarkWidth = activity.bookmarkPageWidth;
				int bookmarkHeight = activity.bookmarkPageHeight;
				Bitmap b = this.bitmap;
				int bitmapWidth = b.getWidth();
				int bitmapHeight = b.getHeight();
				// Wider-than-tall bitmaps are treated as a landscape spread, so they may use the
				// double bookmark width.
				if (bitmapWidth > bitmapHeight) {
					// landscape
					bookmarkWidth = activity.bookmarkPageDoubleWidth;
				}
				// The bitmap is only ever shrunk, never enlarged. Example with a 300x400 limit: a
				// 600x800 bitmap has aspect 0.75 >= 0.75, so it fits to width with height
				// 300*800/600 = 400, giving 300x400. A 500x1000 bitmap has aspect 0.5 < 0.75, so
				// it fits to height with width 500*400/1000 = 200, giving 200x400. Integer
				// division truncates.
				if (bitmapWidth > bookmarkWidth || bitmapHeight > bookmarkHeight) {
					boolean fitToWidth = (float) bitmapWidth / (float) bitmapHeight >= (float) bookmarkWidth / (float) bookmarkHeight;
					if (fitToWidth) {
						int height = bookmarkWidth * bitmapHeight / bitmapWidth;
						b = Bitmap.createScaledBitmap(bitmap, bookmarkWidth, height, true);
					} else {
						int width = bitmapWidth * bookmarkHeight / bitmapHeight;
						b = Bitmap.createScaledBitmap(bitmap, width, bookmarkHeight, true);
					}
				}
				// Success means the pinboard returned an entry; a null entry counts as failure.
				return PdfReaderActivity.pinboard.addVariantBitmap(b, pageNumber) != null;
			} catch (Throwable ex) {
				return false;
			}
		}
	}

	protected void onBookmarkAdded(Boolean result) {
		activity.hideProgress();
		// Both a null result and false skip the confirmation, so failures end silently once
		// progress is hidden.
		if (!Boolean.TRUE.equals(result)) {
			return;
		}
		activity.showAlertDialog(0,
				StringIds.pdf_bookmark_added,
				StringIds.OK,
				null
		);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return addBookmark(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onBookmarkAdded(result);
	}

	@Override
	protected void onPreExecute() {
		activity.showProgress(StringIds.pdf_bookmark_adding);
	}
}
