/*
 * Runnable posted to the main thread that puts a delivered tile's bitmap into a holder's
 * double-page image and requests a redraw.
 */
package com.obnomex.pdf;

import com.obnomex.pdf.engine.Tile;

class DoublePageBitmapUpdater implements Runnable {

	final ThumbnailViewHolder holder;
	final Tile result;
	
	DoublePageBitmapUpdater(ThumbnailViewHolder holder, Tile result) {
		this.holder = holder;
		this.result = result;
	}

	@Override
	public void run() {
		holder.doublePageImage.setImageBitmap(result.getBitmap());
		holder.doublePageImage.postInvalidate();
	}
}
