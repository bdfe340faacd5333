/*
 * Keeps bitmaps as PNG files in one directory and indexes them in memory. Each file name holds a
 * prefix char followed by base-36 fields for issue id, page number, timestamp and version, with an
 * optional time part for unique variants. CacheEntry parses these fields back. open creates the
 * single instance and its directory, loadEntries or reload scans that directory into a flat list
 * and CacheBucket groups keyed by page number, and the store methods write new files that buckets
 * then record. touch keeps at most 20 recently loaded entries and recycles the bitmap of the entry
 * pushed out.
 */
package com.obnomex.p4p.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.obnomex.p4p.InitResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class BitmapCache {

	/**
	 * Replaced by each call to open and null before the first one.
	 */
	protected static BitmapCache instance = null;

	/**
	 * Maps a file-name prefix char to the CacheEntry subclass that createEntry builds by
	 * reflection. It must be filled before getPrefixChars first runs.
	 */
	protected static Hashtable<Character, Class<? extends CacheEntry>> entryTypes = new Hashtable<Character, Class<? extends CacheEntry>>();

	protected Vector<CacheEntry> entries;

	protected File directory;

	/**
	 * Compared with width * height * 4, so this is a byte budget at four bytes per pixel rather
	 * than a pixel count.
	 */
	protected int maxPixels;

	/**
	 * Keyed by page number alone; loadEntries fills it.
	 */
	protected HashMap<Integer, CacheBucket> buckets;

	protected BitmapCache() {
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	private LinkedList<CacheEntry> recentEntries = new LinkedList<CacheEntry>();

	public static String buildFileName(int issueId, int pageNumber,
			long timestamp) {
		return String.format(".%1$s_%2$s_%3$s_%4$s", Integer.toString(issueId,
				36), Integer.toString(pageNumber, 36), Long.toString(timestamp,
				36), "");
	}

	/**
	 * Issue 100, page 5, timestamp 1000 and variant 3 give ".2s_5_rs_3".
	 */
	public static String buildFileNameWithVariant(int issueId, int pageNumber,
			long timestamp, int variant) {
		return String.format(".%1$s_%2$s_%3$s_%4$s", Integer.toString(issueId,
				36), Integer.toString(pageNumber, 36), Long.toString(timestamp,
				36), Integer.toString(variant, 36));
	}

	private static char[] prefixChars = null;

	/**
	 * Opens the cache in a ".bookmarks" folder under the app's external files directory, with a
	 * budget of 204800 bytes per stored image.
	 */
	public static boolean openDefault(Context context) {
		if (BitmapCache.open(context.getExternalFilesDir(null),
				".bookmarks", 204800)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Swaps the first char of fileName for each prefix char in turn. With only '.' registered,
	 * ".2s_5_rs_3" gives just [".2s_5_rs_3"].
	 */
	public static String[] buildVariantNames(String fileName) {
		String[] result = new String[getPrefixChars().length];
		for (int i = 0; i < result.length; i++) {
			result[i] = getPrefixChars()[i] + fileName.substring(1);
		}
		return result;
	}

	public static String buildUniqueFileName(int issueId, int pageNumber,
			long timestamp, int variant) {
		// current time in units of 1024 ms
		int shortTimestamp = (int) (0xffffffff & (System.currentTimeMillis() >> 10));
		return String.format(".%1$s_%2$s_%3$s_%4$s_%5$s",
				Integer.toString(issueId, 36), Integer.toString(pageNumber, 36),
				Long.toString(timestamp, 36), Integer.toString(variant, 36),
				Integer.toString(shortTimestamp, 36));
	}

	/**
	 * Built once on first use, then cached. Index 0 is always '.', and the other chars follow
	 * Hashtable enumeration order, so types registered later are missing.
	 */
	public static char[] getPrefixChars() {
		if (prefixChars == null) {
			prefixChars = new char[entryTypes.size() + 1];
			prefixChars[0] = '.';
			Enumeration<Character> e = entryTypes.keys();
			int i = 1;
			while (e.hasMoreElements()) {
				prefixChars[i] = e.nextElement();
				i++;
			}
		}
		return prefixChars;
	}

	public CacheEntry store(android.graphics.Bitmap bitmap, int issueId,
			int pageNumber, long timestamp, int version) {
		return storeFile(bitmap, buildFileNameWithVariant(issueId, pageNumber,
				timestamp, version));
	}

	/**
	 * A null bitmap produces an empty placeholder file. Any failure returns null. The new entry is
	 * not added to entries or to any bucket here; the calling bucket does that.
	 */
	public CacheEntry storeFile(android.graphics.Bitmap bitmap, String fileName) {
		FileOutputStream fstream = null;
		CacheEntry entry;
		try {
			File file = new File(directory, fileName);
			if (bitmap == null) {
				if (!file.exists()) {
					file.createNewFile();
				}
				entry = new PngCacheEntry(file, this);
			} else {
				fstream = new FileOutputStream(file);
				// Example: a 1000x800 bitmap needs 3,200,000 bytes, which is over a 204800 budget,
				// so it is scaled down through computeScaledSize first.
				if (bitmap.getWidth() * bitmap.getHeight() * 4 > maxPixels) {
					Point scaled = computeScaledSize(bitmap.getWidth(),
							bitmap.getHeight(), 4, maxPixels);
					bitmap = Bitmap.createScaledBitmap(bitmap, scaled.x,
							scaled.y, true);
				}
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fstream);
				entry = new PngCacheEntry(file, this);
			}

		} catch (Throwable t) {
			return null;
		} finally {
			try {
				fstream.close();
			} catch (Throwable t2) {

			}
		}
		return entry;
	}

	/**
	 * Returns null for a name that does not parse, has the wrong number of parts, or uses an
	 * unregistered prefix, because get then returns null and the exception is swallowed. Callers
	 * skip such files.
	 */
	protected CacheEntry createEntry(File file) {
		CacheEntry entry = null;
		try {
			char prefix = file.getName().charAt(0);
			switch (prefix) {
			case '.':
				entry = new PngCacheEntry(file, this);
				break;
			default:
				entry = entryTypes.get(prefix).getConstructor(File.class,
						BitmapCache.class).newInstance(file, this);
				break;
			}
		} catch (Throwable t) {
			// do nothing
		}
		return entry;
	}

	/**
	 * Deletes the files of every entry in that page's bucket, removes them from the flat list, and
	 * then drops the bucket. It returns false when no bucket exists for the page.
	 */
	public boolean removeBucket(int pageNumber) {
		CacheBucket bucket = buckets.get(pageNumber);
		if (bucket == null) {
			return false;
		} else {
			Iterator<CacheEntry> iterator = bucket.getEntries().iterator();
			while (iterator.hasNext()) {
				CacheEntry entry = iterator.next();
				entries.remove(entry);
				deleteEntry(entry);
			}
			buckets.remove(pageNumber);
			return true;
		}
	}

	/**
	 * Deletes only the file; the entry stays in the entries list unless removeEntry is also
	 * called, as RemoveEntriesTask does.
	 */
	public boolean deleteEntry(CacheEntry entry) {
		boolean result = false;
		try {
			result = entry.file.delete();
		} catch (Throwable t) {
		}
		return result;
	}

	/**
	 * Rebuilds both indexes from scratch. If the directory cannot be listed, or any other step
	 * throws, it returns false and keeps whatever was added before the failure.
	 */
	public boolean loadEntries(InitResult status) {
		boolean result = false;
		try {
			entries = new Vector<CacheEntry>();
			buckets = new HashMap<Integer, CacheBucket>();
			File[] files = directory.listFiles();
			Arrays.sort(files, new CacheFileComparator(this));
			for (int i = 0; i < files.length; i++) {
				CacheEntry entry = createEntry(files[i]);
				if (entry != null) {
					entries.add(entry);
					// Because buckets are keyed by page number only, entries with different issue
					// ids but the same page share one bucket. That bucket takes the issue id and
					// date of the first entry seen.
					CacheBucket bucket = buckets.get(entry.getPageNumber());
					if (bucket == null) {
						bucket = new CacheBucket(this, entry.getIssueId(),
								entry.getPageNumber(), entry.getDate());
						buckets.put(entry.getPageNumber(), bucket);
					}
					// addEntry inserts at the front, so each bucket ends up holding its entries in
					// the reverse of the sorted file order.
					bucket.addEntry(entry);
				}
			}
			result = true;
		} catch (Throwable t) {
			// do nothing
		}
		return result;
	}

	public CacheEntry storeVariant(android.graphics.Bitmap bitmap, int issueId,
			int pageNumber, long timestamp, int variant) {
		CacheEntry entry = storeFile(bitmap, buildUniqueFileName(issueId,
				pageNumber, timestamp, variant));
		if (entry != null) {
			entry.isVariant = true;
		}
		return entry;
	}

	/**
	 * Builds a fresh bucket from the issue, page and date parsed from fileName, then reads every
	 * file whose name begins with fileName under any registered prefix char. It returns null if
	 * parsing or reading throws.
	 */
	public CacheBucket loadBucket(String fileName) {
		CacheBucket result = null;
		try {
			String[] parts = fileName.substring(1).split("_");
			int issueId = Integer.parseInt(parts[0], 36);
			int pageNumber = Integer.parseInt(parts[1], 36);
			Date date = new Date(Long.parseLong(parts[2], 36));
			result = new CacheBucket(this, issueId, pageNumber, date);
			// Only startsWith is checked, so a name that stops after the date part also matches
			// every version and variant of that page.
			File[] files = directory.listFiles(new PrefixFilter(this,
					buildVariantNames(fileName)));
			for (int i = 0; i < files.length; i++) {
				CacheEntry entry = createEntry(files[i]);
				if (entry != null) {
					if (entry.getPrefixChar() == '.') {
						result.entries.add(entry);
						if (!entry.isVariantEntry()) {
							result.pageNumbers.add(entry.getVersion());
						}
					} else {
						result.entriesByPrefix.get(entry.getPrefixChar()).add(
								entry);
					}
				}
			}
		} catch (Throwable t) {
			result = null;
		}
		return result;
	}

	public boolean removeEntry(CacheEntry entry) {
		boolean result = false;
		try {
			result = entries.remove(entry);
		} catch (Throwable t) {
		}
		return result;
	}

	/**
	 * Returns true when the directory already exists or mkdirs creates it.
	 */
	public boolean initDirectory(File parent, String bitmapDir, int maxPixels) {
		this.maxPixels = maxPixels;
		directory = new File(parent, bitmapDir);
		return directory.exists() ? true : directory.mkdirs();
	}

	public static boolean open(File filesDir, String bitmapDir,
			int maxPixels) {
		instance = new BitmapCache();
		return instance.initDirectory(filesDir, bitmapDir, maxPixels);
	}

	private static int MAX_LOADED_BITMAPS = 20;

	// Keeps the most recently used entries; the bitmap of the oldest one is recycled.
	synchronized void touch(CacheEntry me) {
		// A touch of an entry already in the list only moves it to the front. When a 21st distinct
		// entry is added, the least recently touched one is removed and its bitmap recycled.
		boolean contained = recentEntries.remove(me);
		recentEntries.addFirst(me);
		if (!contained && recentEntries.size() > MAX_LOADED_BITMAPS) {
			recentEntries.removeLast().recycleBitmap();
		}
	}

	/**
	 * Passes null, so it rescans exactly as loadEntries does.
	 */
	public boolean reload() {
		return loadEntries(null);
	}

	/**
	 * Hook called after buckets or RemoveEntriesTask change entries; it does nothing here.
	 */
	public void onChanged() {
	}

	/**
	 * Keeps the aspect ratio so that newx * newy * bytes is about maxpixels. With 2000x1000, 4
	 * bytes and 204800, the factor is sqrt(102400) = 320, giving 320x160, and 320 * 160 * 4 =
	 * 204800.
	 */
	static Point computeScaledSize(double x, double y, int bytes, int maxpixels) {
		double factor = Math.sqrt((maxpixels * x) / (bytes * y));
		int newx = (int) Math.round(factor);
		int newy = (int) Math.round(factor * y / x);
		return new Point(newx, newy);
	}

	/**
	 * Returns the live list, so changes made by the caller change the cache.
	 */
	public List<CacheEntry> getEntries() {
		return entries;
	}
}
