package com.obnomex.pdf;

import com.obnomex.pdf.engine.Tile;

/**
 * Sets a loaded tile's bitmap on an index row's cover image; IndexViewHolder posts it through the
 * cover view so it runs on the UI thread.
 */
class SetThumbnailRunnable implements Runnable {
	final IndexViewHolder holder;
	final Tile thumb;
	SetThumbnailRunnable(final IndexViewHolder holder, final Tile thumb) {
		this.holder = holder;
		this.thumb = thumb;
	}
	
	@Override
	public void run() {
		holder.cover.setImageBitmap(this.thumb.getBitmap());
	}
}
