/*
 * Bucket that holds nothing: adds are ignored, no page is reported, and no method reaches the null
 * cache passed to the constructor.
 */
package com.obnomex.p4p.cache;

import android.graphics.Bitmap;

import java.util.List;

public class EmptyCacheBucket extends CacheBucket {

	public EmptyCacheBucket() {
		super(null, -1, -1, null);
	}

	@Override
	public CacheEntry addBitmap(Bitmap bitmap, int version) {
		return null;
	}

	@Override
	public List<CacheEntry> getEntries() {
		return entries;
	}

	@Override
	public void addEntry(CacheEntry entry) {
		// just ignore
	}

	@Override
	public boolean containsPage(int pageNumber) {
    return false;
  }

	/**
	 * Overridden because the inherited removePage calls cache.onChanged, and cache is null here.
	 */
	@Override
	public void removePage(int number) {
	}
}
