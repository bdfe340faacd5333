/*
 * Groups the cache entries for one page number and records which version numbers are stored. It
 * writes new bitmaps through its BitmapCache, so the file names carry the bucket's issue id, page
 * and date, and it notifies the cache after each change.
 */
package com.obnomex.p4p.cache;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CacheBucket {

	/**
	 * entries holds '.'-prefixed entries, entriesByPrefix holds one list per registered prefix
	 * char, and pageNumbers holds the version numbers of non-variant entries, which containsPage
	 * checks.
	 */
	LinkedList<CacheEntry> entries = new LinkedList<CacheEntry>();
	Hashtable<Character, LinkedList<CacheEntry>> entriesByPrefix = new Hashtable<Character, LinkedList<CacheEntry>>();
	HashSet<Integer> pageNumbers = new HashSet<Integer>();

	int issueId;
	BitmapCache cache;
	int groupId;
	Date date;

	public CacheBucket(BitmapCache cache, int issueId, int groupId, Date date) {
		this.cache = cache;
		this.issueId = issueId;
		this.groupId = groupId;
		this.date = date;
		// This call builds and freezes the prefix set, so entry types must be registered before
		// the first bucket is created.
		char[] prefixes = BitmapCache.getPrefixChars();

		for (int i = 0; i < prefixes.length; i++) {
			entriesByPrefix.put(prefixes[i], new LinkedList<CacheEntry>());
		}
	}

	public CacheEntry addBitmap(android.graphics.Bitmap bitmap, int version) {
		CacheEntry entry = cache.store(bitmap, issueId, groupId,
				date.getTime(), version);
		if (entry != null) {
			pageNumbers.add(version);
			entries.add(entry);
			cache.onChanged();
		}
		return entry;
	}

	public List<CacheEntry> getEntries() {
		return entries;
	}

	public void addEntry(CacheEntry entry) {
		if (!entry.isVariantEntry()) {
			pageNumbers.add(entry.getVersion());
		}
		// Inserted at the front, while addBitmap and addVariantBitmap append at the end.
		entries.add(0, entry);
		cache.onChanged();
	}

	public boolean containsPage(int pageNumber) {
		return pageNumbers.contains(pageNumber);
	}

	/**
	 * Variants are listed in entries but not in pageNumbers, so containsPage does not report them.
	 */
	public CacheEntry addVariantBitmap(Bitmap bitmap, int variant) {
		CacheEntry entry = cache.storeVariant(bitmap, issueId, groupId,
				date.getTime(), variant);
		if (entry != null) {
			entries.add(entry);
			cache.onChanged();
		}
		return entry;
	}

	/**
	 * Removes and deletes only the non-variant entries whose version equals page. Variants with
	 * that number stay.
	 */
	public void removePage(int page) {
		pageNumbers.remove(page);
		Iterator<CacheEntry> iterator = entries.iterator();
		while (iterator.hasNext()) {
			CacheEntry entry = iterator.next();
			if (entry.getVersion() == page && !entry.isVariantEntry()) {
				cache.deleteEntry(entry);
				iterator.remove();
			}
		}
		cache.onChanged();
	}

}
