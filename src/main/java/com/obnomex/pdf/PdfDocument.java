/*
 * Stores page thumbnails as PNG files in a cache subfolder and reads them back as bitmaps. Each
 * page index maps to a file named after it. File objects for indices 1 to 1023 are kept in an
 * array, so repeated lookups reuse them.
 */
package com.obnomex.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class PdfDocument {
	public static final String TAG = PdfDocument.class.getSimpleName();
	
	protected File cacheDir;
	protected File[] fileCache = new File[1024];
	
	
	protected PdfDocument(File cacheDir) {
		this.cacheDir = new File(cacheDir, "cache/");
		if ( !this.cacheDir.exists() ) {
			this.cacheDir.mkdir();
		}
	}
	
	/**
	 * Returns null instead of throwing when setting up the cache folder fails.
	 */
	public static PdfDocument create(File cacheDir) {
		try {
			return new PdfDocument(cacheDir);
		} catch (Throwable t) {
			return null;
		}
	}
	
	private String thumbFileName(int idx) {
		return Integer.toString(idx)+".thumb";
	}
	
	/**
	 * Example: idx 7 gives cache/7.thumb and is stored in slot 7. idx 0 or 1024 falls outside the
	 * cached range and builds a new File on every call.
	 */
	private File fileForPage(int idx) {
		File f = null;
		
		if ( idx > 0 && idx < 1024 ) {
			f = fileCache[idx];
		}
		
		if ( f == null ) {
			f = new File(cacheDir, thumbFileName(idx));
			if ( idx > 0 && idx < 1024 ) {
				fileCache[idx] = f;
			}
		}
		return f;
	}
	
	/**
	 * On a failed compress or any exception, the partly written file is deleted so hasPage does
	 * not report it.
	 */
	public void savePage(int idx, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			File f = fileForPage(idx);
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value is ignored
			if ( !bitmap.compress(Bitmap.CompressFormat.PNG, 80, out) ) {
				Log.w(TAG, "Could not write page " + idx);
				f.delete();
			}
		} catch (Throwable t) {
			Log.w(TAG, "Could not write page " + idx, t);
			fileForPage(idx).delete();
		} finally {
			try {
				out.close();
			}catch (Throwable t) {
				
			}
		}
	}
	
	public boolean hasPage(int idx) {
		return fileForPage(idx).exists();
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap loadPage(int idx) {
		String name = this.fileForPage(idx).getAbsolutePath();
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(name);
		}
		catch (Throwable t) {
			
		}
		
		return bitmap;
	}
}
