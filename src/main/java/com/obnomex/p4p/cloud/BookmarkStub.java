/*
 * Abstract binder through which clients read and set last read pages and bookmarks, keyed by PDF
 * id and page number, and resolve file paths. Changes are committed through a separate call.
 */
package com.obnomex.p4p.cloud;

import android.os.Binder;

/** The binder of CloudBookmarksService. */
public abstract class BookmarkStub extends Binder {
	public abstract int getLastReadPage(int pdfId);

	public abstract void setLastReadPage(int pdfId, int pageNo);

	public abstract boolean hasBookmark(int pdfId, int pageNo);

	public abstract void setBookmark(int pdfId, int groupId, long releaseDate, int pageNo);

	public abstract void unsetBookmark(int pdfId, int pageNo);

	public abstract void commit();

	public abstract String getFilePath(String entry);
}
