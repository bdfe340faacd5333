package com.obnomex.pdftest;

import android.widget.ImageView;

import com.obnomex.p4p.cache.BitmapLoadCallback;
import com.obnomex.p4p.cache.CacheEntry;

/**
 * Tag of one bookmark cell. It takes the entry's bitmap if the cell still shows that entry.
 */
class BookmarkTag implements BitmapLoadCallback {
	CacheEntry entry;
	ImageView image;

	@Override
	public void onBitmapLoaded(CacheEntry loaded) {
		if (loaded == entry) {
			image.setImageBitmap(loaded.loadBitmapAsync(null));
		}
	}
}
