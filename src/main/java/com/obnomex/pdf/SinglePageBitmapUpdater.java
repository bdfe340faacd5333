/*
 * Runnable posted to the main thread that puts a delivered tile's bitmap into a holder's
 * single-page image and requests a redraw.
 */
package com.obnomex.pdf;

import com.obnomex.pdf.engine.Tile;

class SinglePageBitmapUpdater implements Runnable {

	final ThumbnailViewHolder holder;
	final Tile result;
	
	SinglePageBitmapUpdater(ThumbnailViewHolder holder, Tile result) {
		this.holder = holder;
		this.result = result;
	}

	@Override
	public void run() {
		holder.singlePageImage.setImageBitmap(result.getBitmap());
		holder.singlePageImage.postInvalidate();
	}

}
