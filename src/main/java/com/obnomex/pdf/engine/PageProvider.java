/*
 * Declares a page source: the current view page, media items by page index, a TileManager
 * renderer, status queries, and invalidate and refresh.
 */
package com.obnomex.pdf.engine;

import com.obnomex.p4p.article.MediaItem;

import java.util.List;

public interface PageProvider {
	public PdfViewPage getPage();

	public boolean addItems(List<MediaItem> items);

	public List<MediaItem> getItems(int pageIdx);

	public boolean isLoading();

	public boolean isBusy();

	public TileManager getRenderer();

	public boolean isReady();

	public void invalidate();

	public void refresh();

	boolean isDirty();

}
