/*
 * Applies a delivered thumbnail tile to a result row on the main thread.
 */
package com.obnomex.pdf.engine.search;

import com.obnomex.pdf.engine.Tile;

class ThumbLoadedUpdater implements Runnable {
	final Tile pageSource;
	final ResultViewHolder holder;

	ThumbLoadedUpdater(ResultViewHolder holder, Tile thumb) {
		super();
		this.holder = holder;
		this.pageSource = thumb;
	}

	@Override
	public void run() {
		// The holder may have been rebound to another page since the request, so the bitmap is set
		// only if the tile's page index still matches.
		if (pageSource.getPageIndex() == holder.result.getPage().getIndex()) {
			if (holder.result.getPage().isLandscape()) {
				holder.thumbView.setImageBitmap(pageSource != null ? pageSource.getBitmap() : null);
			}
			else {
				holder.doubleThumbView.setImageBitmap(pageSource != null ? pageSource.getBitmap() : null);
			}
		}		
	}
}
