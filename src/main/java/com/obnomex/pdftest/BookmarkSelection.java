/*
 * Reuses the edit mode of ArchiveSelection for bookmarks but deletes on the calling thread. Each
 * selected entry is deleted and removed from the bitmap cache between showing and dismissing the
 * progress dialog.
 */
package com.obnomex.pdftest;

import android.app.ProgressDialog;
import android.view.View;

import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.p4p.cache.CacheEntry;

import java.util.Set;

/**
 * Edit mode of the bookmark grid; deleting removes the entries' files from the bitmap cache.
 */
class BookmarkSelection extends ArchiveSelection {

	BookmarkSelection(PdfTestBookmarksFragment fragment, View editButton, View cancelButton, View confirmButton,
			View[] shown, View[] hidden, CharSequence confirmText, ProgressDialog deleteProgress) {
		super(fragment, editButton, cancelButton, confirmButton, shown, hidden, confirmText, deleteProgress);
	}

	@Override
	protected void delete(Set<Object> items) {
		deleteProgress.show();
		for (Object o : items) {
			// Every selected item must be a CacheEntry, or this cast throws.
			BitmapCache.getInstance().deleteEntry((CacheEntry) o);
			BitmapCache.getInstance().removeEntry((CacheEntry) o);
		}
		deleteProgress.dismiss();
	}
}
