/*
 * Represents one cached image keyed by URL: its bitmap in memory, its dimensions, a tag telling
 * which requested dimension it was made for, and the file that stores it. A Thumb is built either
 * from an existing file, reading only the header, or from a URL and tag before anything is loaded.
 * A loader Future is attached by setLoader; setBitmap refuses the result once that Future is
 * cancelled, and saveToFile then writes the header and compressed data. Methods that touch the
 * bitmap or loader synchronize on the thumb, since worker and UI threads share it.
 */
package com.obnomex.util.thumbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Future;

/**
 * File format: [url UTF len][tag UTF len]
 * [bm width int] [bm height int] [bm size int] [bm data bytes]
 */
public class Thumb {
	private static final boolean debug = ThumbsManager.debug;

	private Bitmap bitmap;
	private int hash;
	private String url;
	private String tag;
	private int sizeBytes;
	private File file;
	private int width, height;
	private Future<?> loader;

	Thumb(File file) throws IOException {
		this.file = file;
		String name = file.getName();
		// Files made on a name clash get an underscore suffix; only the hex hash before the last
		// underscore matters, so "7fa3_12" parses as 7fa3.
		int i = name.lastIndexOf('_');
		if (i > 0)
			name = name.substring(0, i);
		hash = 0;
		// Negative hashes are written as eight hex digits such as ffffffff, beyond int range, so
		// the name is parsed as a long and the compound |= narrows it back to the same int bits.
		hash |= Long.parseLong(name, 16);

		// read url, tag and dimensions
		DataInputStream in = new DataInputStream(new FileInputStream(this.file));
		try {
			this.url = in.readUTF();
			this.tag = in.readUTF();
			this.width = in.readInt();
			this.height = in.readInt();
		} finally {
			in.close();
		}
		// Estimated at four bytes per pixel, so 100x50 gives 20000.
		this.sizeBytes = this.width * this.height * 4;

		// A header URL whose hash does not match the file name marks the file as corrupt, and the
		// caller deletes it.
		if (hashOf(this.url) != hash)
			throw new IOException("File " + file.getName() + " corrupted!");
	}

	Thumb(String url, String tag) {
		this.url = url;
		this.hash = hashOf(url);
		this.tag = tag;
	}

	static int hashOf(String url) {
		return url.hashCode();
	}

	public synchronized int release() {
		return releaseBitmap(false);
	}

	public synchronized int releaseBitmap(boolean recycle) {
		int released = 0;
		if (bitmap != null) {
			if (debug)
				Log.i("Thumbs",
						"Thumb(" + this.hashCode() + ").releaseBitmap:"
								+ (bitmap == null ? "null" : "Bmp[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "]"));
			if (recycle)
				bitmap.recycle();
			// Reports the accounted size rather than the live bitmap size, so the manager can
			// subtract it from its RAM total.
			released = sizeBytes;
			if (debug && sizeBytes == 0)
				Log.e("Thumbs", "mSizeBytes == 0 !!!!!!!");
			bitmap = null;
		}
		return released;
	}

	synchronized void setLoader(Future<?> loader) {
		this.loader = loader;
	}

	synchronized boolean setBitmap(Bitmap bitmap) {
		// A cancelled load must not install its result; saveToFile then skips writing too.
		if (loader != null && loader.isCancelled())
			return false;
		loader = null;
		this.bitmap = bitmap;
		if (debug)
			Log.i("Thumbs", "Thumb(" + this.hashCode() + ").setup:"
					+ (this.bitmap == null ? "null" : "Bmp[" + this.bitmap.getWidth() + "x" + this.bitmap.getHeight() + "]"));
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.sizeBytes = width * height * 4;
		return true;
	}

	/**
	 * Skips the header fields, then decodes the stored compressed bytes; does nothing while a
	 * bitmap is already held.
	 */
	synchronized void loadBitmap() throws IOException {
		if (bitmap == null) {
			DataInputStream in = new DataInputStream(new FileInputStream(this.file));
			int size;
			byte[] sbuffer;
			try {
				in.readUTF(); // url
				in.readUTF(); // tag
				in.readInt(); // width
				in.readInt(); // height
				size = in.readInt();
				sbuffer = new byte[size];
				in.readFully(sbuffer);
			} finally {
				in.close();
			}
			bitmap = BitmapFactory.decodeByteArray(sbuffer, 0, size);
			if (debug && bitmap == null)
				Log.e("Thumbs", "Thumb.loadBitmap->null - not decoded from file!");
			System.gc();
			if (debug)
				Log.i("Thumbs", "Thumb(" + this.hashCode() + ").loadBitmap:"
						+ (bitmap == null ? "null" : "Bmp[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "]"));
		}
	}

	boolean saveToFile(File file, byte[] compressed, Bitmap bitmap, String tag) {
		if (!setBitmap(bitmap))
			return false;
		this.file = file;
		this.tag = tag;
		ThumbsManager mgr = ThumbsManager.getInstance();
		// Twelve bytes cover the three ints; the two strings are estimated at two bytes per char.
		if (mgr.ensureFreeDisk(12 + compressed.length + 2 * url.length() + 2 * this.tag.length())) {
			DataOutputStream out = null;
			try {
				out = new DataOutputStream(new FileOutputStream(file));
				out.writeUTF(this.url);
				out.writeUTF(this.tag);
				out.writeInt(this.width);
				out.writeInt(this.height);
				out.writeInt(compressed.length);
				out.write(compressed);
			} catch (Exception e) {
			} finally {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		// True once the bitmap is set, whether or not the file was written.
		return true;
	}

	public boolean hasTag(String tag) {
		return this.tag.equals(tag);
	}

	public synchronized Bitmap getBitmap() {
		// A recycled bitmap can no longer be drawn, so handing one out is treated as an illegal
		// state.
		if (bitmap != null && bitmap.isRecycled()) {
			throw new IllegalStateException("getBitmap(RECYCLED)");
		}
		return bitmap;
	}

	public synchronized String getTag() {
		return this.tag;
	}

	public synchronized void cancelLoad() {
		if (this.loader != null)
			this.loader.cancel(false);
	}

	File getFile() {
		return file;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument or a non-Thumb throws inside the try and yields false; equality agrees
		// with hashCode, as both rest on the URL hash.
		try {
			Thumb rv = (Thumb) o;
			return rv.hash == this.hash && url.equals(rv.url);
		} catch (Throwable e) {
		}
		return false;
	}

	public synchronized int getRamBytes() {
		return (bitmap == null ? 0 : bitmap.getWidth() * bitmap.getHeight() * 4);
	}

	int getSizeBytes() {
		return sizeBytes;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	String getUrl() {
		return url;
	}
}
