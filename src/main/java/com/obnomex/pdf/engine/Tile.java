/*
 * Renders one rectangular region of a page into a bitmap and delivers it to a callback, a file, or
 * the document's saved-page store. The constructors set the page size, the region (dirtyRect) and
 * cacheKey from the TileManager. load then draws through the page source, registers the tile in
 * manager.tileCache and calls onTileLoaded, while loadFromCache and loadFromFile fill the bitmap
 * without drawing. The ready flag gates getBitmap and draw, so callers see nothing until a draw
 * finishes and nothing after recycleBitmap. load returns 0 on success, -1 when cancelled or when
 * nobody needs the result, -2 when no bitmap could be allocated and -3 on failure.
 */
package com.obnomex.pdf.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.obnomex.pdf.PageTile;
import com.obnomex.pdf.PdfCallback;
import com.obnomex.pdf.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class Tile extends PageTile {

	final TileManager manager;

	Rect srcRect = new Rect();
	Rect scratchRect = new Rect();
	/**
	 * The compression quality passed to Bitmap.compress when exporting to a file.
	 */
	protected int quality = 80;

	protected int priority = 0;

	/**
	 * Checked only when load starts, so cancelling does not stop a draw that is already running.
	 */
	protected AtomicBoolean cancelled = new AtomicBoolean(false);
	protected AtomicBoolean ready = new AtomicBoolean(false);
	protected AtomicBoolean bitmapCreated = new AtomicBoolean(false);

	/**
	 * Held weakly, so a save listener that nothing else references is simply not notified.
	 */
	protected WeakReference<SaveCallback> listener;
	protected File file;
	protected Bitmap.CompressFormat format;
	protected Long cacheKey;

	/**
	 * Display tile: when the page size exceeds the manager's limit, the drawn region shrinks to
	 * fit, either as the whole page scaled down or as a window around dirty.
	 */
	protected Tile(TileManager manager, int prio, int pageIdx, int maxWidth, int maxHeight,
			Rect dirty, boolean keepBitmap, PdfCallback handler) {
		super(pageIdx, handler, keepBitmap);
		this.manager = manager;
		priority = prio;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;

		if (manager.exceedsLimit(maxWidth, maxHeight)) {
			if (dirty == null) {
				// With no dirty rect, the whole page is fitted to largeTileSize, and the fitted
				// size replaces the tile's page size.
				final Point dim = manager.computeFitSize(maxWidth, maxHeight, manager.largeTileSize);
				this.maxWidth = dim.x;
				this.maxHeight = dim.y;

				dirtyRect.set(0, 0, dim.x, dim.y);
			} else {
				// The window starts at 16 times each side of dirty; for example, 100x50 gives
				// 1600x800.
				double w = dirty.width() * 16;
				double h = dirty.height() * 16;
				if (w * h * manager.bytesPerPixel > manager.largeTileSize) {
					// shrink both sides proportionally so the tile fits into the size limit
					double scaled = Math.sqrt(manager.largeTileSize * w
							/ (manager.bytesPerPixel * h));
					// With bytesPerPixel 4 and largeTileSize 4,000,000, a 1600x800 window needs
					// 5,120,000 bytes, so w becomes sqrt(4,000,000*1600/(4*800)) ≈ 1414 and h ≈
					// 707, keeping the 2:1 shape at about 4,000,000 bytes.
					h = h * scaled / w;
					w = scaled;
				}

				// Each side is then capped independently at the maximum texture size and at the
				// page size, which can change the aspect ratio.
				if (w > manager.getMaxTextureSize())
					w = manager.getMaxTextureSize();
				if (h > manager.getMaxTextureSize())
					h = manager.getMaxTextureSize();

				int wInt = (int) Math.round(w);
				if (wInt > maxWidth)
					wInt = maxWidth;
				int hInt = (int) Math.round(h);
				if (hInt > maxHeight)
					hInt = maxHeight;
				dirtyRect.set(0, 0, wInt, hInt);
				centerIn(dirty);
			}
		} else {
			dirtyRect.set(0, 0, maxWidth, maxHeight);
		}

		// The key uses the requested page size from the parameters, so it stays the same even when
		// the fitted size has replaced this.maxWidth and this.maxHeight.
		cacheKey = manager.tileKey(pageIdx, priority, maxWidth, maxHeight);
	}

	/**
	 * Export tile: it has no callback, keepBitmap is set, and because file is set, load takes the
	 * saveToFile path for the full page.
	 */
	protected Tile(TileManager manager, int prio, int pageIdx, int maxWidth, int maxHeight,
			File file, Bitmap.CompressFormat format, int quality, SaveCallback listener) {
		super(pageIdx, null, true);
		this.manager = manager;
		this.listener = new WeakReference<>(listener);
		this.file = file;
		this.format = format;
		this.quality = quality;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		dirtyRect.set(0, 0, this.maxWidth, maxHeight);
		priority = prio;
		cacheKey = manager.tileKey(pageIdx, priority, maxWidth, maxHeight);
	}

	/**
	 * File-backed tile keyed by the file's absolute path; its bitmap comes from loadFromFile.
	 */
	protected Tile(TileManager manager, int prio, int pageIdx, int maxWidth, int maxHeight,
			File file, PdfCallback listener) {
		super(pageIdx, listener, true);
		this.manager = manager;
		cacheKey = manager.fileTileKey(file.getAbsolutePath(), pageIdx, maxWidth, maxHeight);
		priority = prio;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.file = file;
	}

	protected Tile(TileManager manager, int pageIdx, PdfCallback handler, boolean keepBitmap) {
		super(pageIdx, handler, keepBitmap);
		this.manager = manager;
	}

	/**
	 * Draws dirtyRect into the bitmap, compresses it to the file, reports the bitmap size to the
	 * save listener, then recycles the bitmap; any exception yields -3.
	 */
	private int saveToFile() {
		boolean res = false;
		FileOutputStream out = null;

		try {
			if (!createBitmap())
				return -2;

			mBase.getSource().drawPage(mRawPageIdx, bitmap, maxWidth, maxHeight, dirtyRect.left,
					dirtyRect.top, dirtyRect.width(), dirtyRect.height());
			sourceRect.set(0, 0, dirtyRect.width(), dirtyRect.height());
			out = new FileOutputStream(file);
			res = bitmap.compress(format, quality, out);
			final SaveCallback cb = listener.get();
			if (cb != null)
				cb.onFileReady(file, bitmap.getWidth(), bitmap.getHeight());
			recycleBitmap();
			return res ? 0 : -3;
		} catch (Throwable e) {
			return -3;
		} finally {
			// Errors while closing are swallowed, so they never change the returned code.
			try {
				out.close();
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public Bitmap getBitmap() {
		// Hides the bitmap until a draw or load has completed, and hides it again after
		// recycleBitmap.
		return ready.get() ? super.getBitmap() : null;
	}

	/**
	 * Only the stored priority changes; cacheKey keeps the value it was built with.
	 */
	public void markPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Marks the tile not ready because its region moves, then centres dirtyRect on dirty and
	 * slides it back inside the page. For example, with page width 1000, region width 400 and
	 * dirty centred at 950, the region spans 750 to 1150 and shifts by -150 to 600 to 1000. A
	 * region wider than the page would end flush right with a negative left.
	 */
	public void centerIn(Rect dirty) {
		ready.set(false);

		dirtyRect.offset(dirty.centerX() - dirtyRect.centerX(), dirty.centerY() - dirtyRect.centerY());

		if (dirtyRect.left < 0)
			dirtyRect.offset(-dirtyRect.left, 0);
		if (dirtyRect.right > maxWidth)
			dirtyRect.offset(maxWidth - dirtyRect.right, 0);
		if (dirtyRect.top < 0)
			dirtyRect.offset(0, -dirtyRect.top);
		if (dirtyRect.bottom > maxHeight)
			dirtyRect.offset(0, maxHeight - dirtyRect.bottom);
	}

	/**
	 * Scales sourceRect onto bounds, and returns false without drawing while the tile is not
	 * ready.
	 */
	public boolean draw(Canvas canvas, Rect bounds, Paint paint) {
		if (getBitmap() == null)
			return false;

		canvas.drawBitmap(getBitmap(), sourceRect, bounds, paint);
		return true;
	}

	/**
	 * The dirty argument is ignored; only the ready flag decides.
	 */
	public boolean isReady(Rect dirty) {
		return ready.get();
	}

	/**
	 * Uses the real bitmap size when there is one, otherwise estimates dirtyRect at 4 bytes per
	 * pixel; for example, 256x256 gives 262,144.
	 */
	protected int getMemorySize() {
		return bitmap != null ? bitmap.getWidth() * bitmap.getHeight() * manager.bytesPerPixel
				: (dirtyRect == null ? 0 : (dirtyRect.width() * dirtyRect.height() * 4));
	}

	/**
	 * recycleBitmap is also synchronized, so it waits for a running load on this tile to finish.
	 */
	protected synchronized int load() {
		int res = -1;
		if (!cancelled.get()) {

			if (file != null) {
				res = saveToFile();
			} else {
				ready.set(false);
				try {
					// With no callback and no need to keep the bitmap, there is nobody to deliver
					// to, so it returns -1.
					if (listenerRef.get() == null && !keepBitmap)
						return res;

					// The tile is made active and cached before drawing, so isInUse and cache
					// lookups see it while it renders.
					if (listenerRef.get() != null) {
						manager.activeTile = this;
						manager.tileCache.put(cacheKey, this);
					}

					if (!createBitmap()) {
						res = -2;
					} else {
						if (manager.isRecentPage(mRawPageIdx)) {
							mBase.getSource().rememberPage(mRawPageIdx);
						}
						mBase.getSource().drawPage(mRawPageIdx, bitmap, maxWidth, maxHeight, dirtyRect.left, dirtyRect.top, dirtyRect.width(), dirtyRect.height());
						sourceRect.set(0, 0, dirtyRect.width(), dirtyRect.height());

						// ready is set before the callback so the handler can read getBitmap; the
						// flag passed is true only when the region covers the whole page.
						ready.set(true);
						PdfCallback handler = listenerRef.get();
						if (handler != null)
							handler.onTileLoaded(this, dirtyRect.width() == maxWidth
									&& dirtyRect.height() == maxHeight);
						// Kept bitmaps are saved to the document, and when no callback exists to
						// display the bitmap, it is then released.
						if (keepBitmap) {
							manager.document.savePage(mRawPageIdx, bitmap);
							if (listenerRef.get() == null)
								recycleBitmap();
						}
						res = 0;
					}
				} catch (Throwable e) {
					// Any failure removes the tile from the cache, so the cache holds no tile
					// whose draw failed.
					manager.tileCache.remove(cacheKey);
					res = -3;
				}
			}
		}
		return res;
	}

	protected boolean createBitmap() {
		// Reuses the current bitmap only when it is live and already the region's size; otherwise
		// it allocates a new ARGB_8888 bitmap, so a moved or resized region always gets a matching
		// bitmap.
		if (bitmap == null
				|| bitmap.isRecycled()
				|| bitmap.getWidth() != dirtyRect.width()
				|| bitmap.getHeight() != dirtyRect.height()) {
			try {
				bitmap = Bitmap.createBitmap(dirtyRect.width(), dirtyRect.height(),
						Bitmap.Config.ARGB_8888);
				bitmapCreated.set(bitmap != null);
				if (bitmap == null)
					return false;
			} catch (OutOfMemoryError e) {
				Log.e(TileManager.TAG, "NO MEMORY FOR TILE: [" + mRawPageIdx + ","
						+ dirtyRect.width() + "," + dirtyRect.height() + "]");
				bitmapCreated.set(false);
				return false;
			}
		} else {
			bitmapCreated.set(true);
		}
		return true;
	}

	protected synchronized void recycleBitmap() {
		// ready drops first, so getBitmap stops returning the bitmap before it is recycled.
		ready.set(false);

		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	/**
	 * True only for the tile that load last marked active on the manager.
	 */
	public boolean isInUse() {
		return manager.activeTile == this;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isLoaded() {
		return ready.get();
	}

	protected Long getCacheKey() {
		return cacheKey;
	}

	public void cancel() {
		cancelled.set(true);
	}

	/**
	 * Only tiles that keep bitmaps, and whose page the document has saved, can load this way; an
	 * exact size match is reported as a full-page load.
	 */
	protected boolean loadFromCache() {
		if (keepBitmap && manager.document.hasPage(mRawPageIdx)) {
			bitmap = manager.document.loadPage(mRawPageIdx);
			if (bitmap != null) {
				if (bitmap.getWidth() == maxWidth && bitmap.getHeight() == maxHeight) {
					sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
					ready.set(true);
					PdfCallback handler = listenerRef.get();
					if (handler != null) {
						manager.tileCache.put(cacheKey, this);
						handler.onTileLoaded(
								this,
								dirtyRect.width() == maxWidth
										&& dirtyRect.height() == maxHeight);
					}
					return true;

				} else {
					// A size mismatch is still accepted when the page has no source or its source
					// is a PdfDocument; otherwise the bitmap is recycled and false is returned.
					PdfPage cpage = manager.getPage(mRawPageIdx);
					DocumentSource src = cpage.getSource();
					if (src == null || src instanceof PdfDocument) {
						sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
						ready.set(true);
						PdfCallback handler = listenerRef.get();
						if (handler != null) {
							manager.tileCache.put(cacheKey, this);
							handler.onTileLoaded(this, true);
						}
						return true;
					} else {
						bitmap.recycle();
						ready.set(false);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Decodes file, which must be set, and reports a full-page load; a file that fails to decode
	 * leaves the tile not ready and returns false.
	 */
	protected boolean loadFromFile() {
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			ready.set(true);
			PdfCallback handler = listenerRef.get();
			if (handler != null) {
				manager.tileCache.put(cacheKey, this);
				handler.onTileLoaded(this, true);
			}
			return true;
		} else {
			ready.set(false);
		}
		return false;
	}

	@Override
	public String toString() {
		return "Tile [mPrio=" + priority + ", mIsThumb=" + keepBitmap + ", mRawPageIdx="
				+ mRawPageIdx +
				", mPageWidth=" + maxWidth + ", mPageHeight=" + maxHeight + "]";
	}

}
