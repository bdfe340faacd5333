/*
 * Abstract base for one cached image file. init parses the file name into prefix char, issue id,
 * page number, creation date with its calendar fields, version and an optional variant part.
 * loadBitmap decodes the file and reports the use to the owner's touch list, loadBitmapAsync runs
 * that through LoadBitmapTask, and recycleBitmap releases the bitmap held in memory.
 */
package com.obnomex.p4p.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;

public abstract class CacheEntry {

	protected Date createdDate;
	protected int companyId;
	protected File file;
	protected Bitmap bitmap;
	protected BitmapCache owner;
	protected int pageNumber;
	protected int version;
	protected int variant = 0;

	protected boolean isVariant = false;

	protected char prefixChar = '.';

	protected int year;
	protected int month;
	protected int dayOfMonth;
	protected int dayOfWeek;

	public CacheEntry() {

	}

	protected CacheEntry(File file, BitmapCache owner) {
		init(file, owner);
	}

	public char getPrefixChar() {

		return prefixChar;
	}

	/**
	 * Returns the bitmap already held, or null when none is held and no callback is given; no
	 * synchronous load happens then. Otherwise it starts LoadBitmapTask and returns null, and the
	 * callback later sees the loaded bitmap.
	 */
	public Bitmap loadBitmapAsync(BitmapLoadCallback callback) {
		Bitmap result = null;
		if (isLoadable()) {
			if (bitmap != null || callback == null) {
				result = bitmap;
			} else {
				new LoadBitmapTask(this, callback).execute();
			}
		}
		return result;
	}

	// File name: prefix char followed by base-36 parts separated by '_'.
	void init(File file, BitmapCache owner) {

		this.file = file;
		this.prefixChar = file.getName().charAt(0);
		this.owner = owner;

		String fileName = file.getName().substring(1);
		String[] parts = fileName.split("_");
		// ".2s_5_rs_3" splits into four parts: issue id 100, page 5, timestamp 1000 ms and version
		// 3. Any other part count throws.
		if (parts.length == this.getRequiredPartCount()) {
			isVariant = false;
		} else if (parts.length == getVariantPartCount()) {
			isVariant = true;
			// With five parts, variant takes the fifth part, which for buildUniqueFileName names
			// is its time part. version is then reset from the fourth part below in both cases.
			variant = version = Integer.parseInt(parts[4], 36);
		} else {
			throw new IllegalArgumentException();
		}
		companyId = Integer.parseInt(parts[0], 36);
		pageNumber = Integer.parseInt(parts[1], 36);
		// Calendar uses the device's default time zone, and MONTH is zero-based.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(parts[2], 36));
		createdDate = calendar.getTime();

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		dayOfMonth = calendar.get(Calendar.DATE);

		version = Integer.parseInt(parts[3], 36);
	}

	protected int getRequiredPartCount() {
		return 4;
	}

	protected int getVariantPartCount() {
		return 5;
	}

	public boolean isVariantEntry() {
		return isVariant;
	}

	public boolean isLoadable() {
		return true;
	}

	public File getFile() {
		return file;
	}

	public int getIssueId() {
		return companyId;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * The label is one-based: version 0 gives "1".
	 */
	public String getPageLabel() {
		return String.valueOf(1 + version);
	}

	public Date getDate() {
		return createdDate;
	}

	/**
	 * touch runs before decoding and may recycle another entry's bitmap. The result is not stored
	 * in the bitmap field here, and it is null on any failure.
	 */
	public synchronized Bitmap loadBitmap() {
		Bitmap result = null;
		owner.touch(this);
		FileInputStream fstream = null;
		try {
			fstream = new FileInputStream(file);
			result = BitmapFactory.decodeStream(fstream);
		} catch (Throwable t) {

		} finally {
			try {
				fstream.close();
			} catch (Throwable t2) {
			}
		}
		return result;
	}

	public synchronized void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
