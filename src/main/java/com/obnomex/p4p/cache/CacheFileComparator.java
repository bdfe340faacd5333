package com.obnomex.p4p.cache;

import java.io.File;
import java.util.Comparator;

/** Oldest file first, so the buckets (which prepend) list the newest first. */
class CacheFileComparator implements Comparator<File> {
	final BitmapCache cache;

	CacheFileComparator(BitmapCache cache) {
		this.cache = cache;
	}

	@Override
	public int compare(File a, File b) {
		return Long.compare(a.lastModified(), b.lastModified());
	}
}
