/*
 * Binder returned by the bookmark service; each call forwards its arguments to the shared
 * BookmarkManager instance.
 */
package com.obnomex.p4p.cloud;

import java.io.File;
import java.util.Date;

class CloudBookmarkBinder extends BookmarkStub {
	final CloudBookmarksService service;

	CloudBookmarkBinder(CloudBookmarksService service) {
		this.service = service;
	}
	
	@Override
	public int getLastReadPage(int pdfId) {
		return BookmarkManager.getInstance().getLastReadPage(pdfId);
	}
	
	@Override
	public void setLastReadPage(int pdfId, int pageNo) {
		BookmarkManager.getInstance().setLastReadPage(pdfId, pageNo);
	}
	
	@Override
	public boolean hasBookmark(int pdfId, int pageNo) {
		return BookmarkManager.getInstance().hasBookmark(pdfId, pageNo);
	}
	
	/**
	 * The release date arrives as epoch milliseconds and is wrapped in a Date.
	 */
	@Override
	public void setBookmark(int pdfId, int groupId, long releaseDate, int pageNo) {
		BookmarkManager.getInstance().setBookmark(pdfId, groupId, new Date(releaseDate), pageNo);
	}
	
	@Override
	public void unsetBookmark(int pdfId, int pageNo) {
		BookmarkManager.getInstance().unsetBookmark(pdfId, pageNo);
	}
	
	@Override
	public void commit() {
		BookmarkManager.getInstance().commit();
	}
	
	/**
	 * Expects the entry JSON to carry a cbCloudFile object. The local path is resolved before the
	 * entry is saved, and it is returned even when saving is skipped.
	 */
	@Override
	public String getFilePath(String entry) {
		CloudEntry cloudEntry = BookmarkManager.getHelper().parseEntryString(entry);
		File cloudFile = cloudEntry.getCloudFile().getFile();
		BookmarkManager.getInstance().saveEntry(cloudEntry);
		return cloudFile.getAbsolutePath();
	}
}
