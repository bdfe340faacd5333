/*
 * Coordinates page tiles. Each request method builds a cache key and returns a cached tile if one
 * exists; otherwise it creates a tile and queues it, returning null. Thumbnails already held by
 * document go to FileTileThread, and all other tiles go to the render queue that TileRenderThread
 * drains through pollTile. The constructor reads the display to set PdfReaderConfig.cacheSize, the
 * chunk edge CompoundTile uses, and starts both threads. The sizing helpers keep tiles within
 * largeTileSize bytes and the texture size limit.
 */
package com.obnomex.pdf.engine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.obnomex.pdf.PdfCallback;
import com.obnomex.pdf.PdfDocument;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.PdfReaderConfig;
import com.obnomex.pdf.SaveCallback;
import com.obnomex.resources.IntegerIds;

import java.io.File;
import java.util.ArrayList;

public class TileManager {

	public static final String TAG = TileManager.class.getSimpleName();

	protected PdfDocument document;
	

	protected int cacheSize;

	protected int largeTileSize;

	protected int[] recentPages = new int[] {-1, -1};
	protected int recentIndex = 0;

	protected int bytesPerPixel = 4;
	
	private float maxZoom;
	
	int[] textureSizeBuffer = new int[1];
	protected int maxTextureSize;
	
	protected DisplayMetrics metrics = null;

	protected File cacheDir;

	protected ArrayList<Tile> queue = new ArrayList<Tile>();

	protected TileRenderThread tileRenderThread;
	protected FileTileThread fileTileThread;



	protected LruCache<Long, Tile> tileCache;

	protected Tile activeTile;
	
	/**
	 * largeTileSize may be at most half of size, so the cache can hold two large tiles; a 16 MB
	 * cache allows up to 8 MB.
	 */
	public TileManager(File dir, int size, int largeTileSize) {				
		if (largeTileSize > size >> 1) {
			//largeTileSize should not be larger than half cache size
			throw new IllegalArgumentException("LargeTileSize too big: " + largeTileSize);
		}
		
		
		Display display = PdfReaderActivity.getInstance().getWindowManager().getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		int minDim = Math.min(metrics.widthPixels, metrics.heightPixels);
		
		// The chunk edge is the shorter screen side capped at 1024: 1080×1920 gives 1024, and
		// 720×1280 gives 720.
		PdfReaderConfig.cacheSize = minDim;
		PdfReaderConfig.cacheSize = Math.min(PdfReaderConfig.cacheSize, 1024);
		Log.i(TAG, "Large Compund Tile Size: " + PdfReaderConfig.cacheSize);
		
		
		cacheSize = size;
		this.largeTileSize = largeTileSize;

		cacheDir = dir;
		document = PdfDocument.create(cacheDir);

		this.tileCache = new TileCache(this, size);
		
		tileRenderThread = new TileRenderThread(this);
		fileTileThread = new FileTileThread(this);
	}

	/**
	 * Scales width by height down to maxSize bytes while keeping the aspect ratio, then limits the
	 * longer side to the texture size. Example: 2000×1000 with maxSize 4000000 at 4 bytes gives
	 * sqrt(4000000*2000/4000) ≈ 1414.2 and 707.1, rounded to 1414×707.
	 */
	Point computeFitSize(double width, double height, int maxSize) {
		double scaleX = width, scaleY = height;

		if (width * height * bytesPerPixel > maxSize) {
			scaleX = Math.sqrt((double) maxSize * width / (bytesPerPixel * height));
			scaleY = scaleX * height / width;
		}

		if (scaleX > scaleY && scaleX > this.getMaxTextureSize()) {
			scaleY = scaleY * (double) this.getMaxTextureSize() / scaleX;
			scaleX = (double) this.getMaxTextureSize();
		}
		if (scaleY > scaleX && scaleY > this.getMaxTextureSize()) {
			scaleX = scaleX * (double) this.getMaxTextureSize() / scaleY;
			scaleY = (double) this.getMaxTextureSize();
		}

		return new Point((int) Math.round(scaleX), (int) Math.round(scaleY));
	}

	
	boolean exceedsLimit(int width, int height) {
		return ((width * height * bytesPerPixel) > largeTileSize || width > this.getMaxTextureSize() || height > this.getMaxTextureSize());
	}

	/**
	 * Any failure to read the page array gives null instead of an exception.
	 */
	final PdfPage getPage(int index) {
		PdfPage pdfPage = null;
		try {
			pdfPage = PdfReaderActivity.getInstance().getPageArray()[index];			
		} catch (Throwable error) {

		}
		return pdfPage;
	}

	private int getPageCount() {
		return PdfReaderActivity.getInstance().getPageArray().length;
	}



	/**
	 * Finds the largest scale at which the page still fits the large-tile budget, limited to
	 * maxZoom; landscape pages get the doubled budget, as in CompoundTile.centerIn. Example:
	 * 600×800 with 8388608 at 4 bytes gives sqrt(8388608*600/3200) ≈ 1254.1, which divided by 600
	 * is about 2.09.
	 */
	public float computeScale(float startWidth,  float startHeight, float maxZoom) {		
		int maxLargeTile = largeTileSize;

		if(startWidth > startHeight) {
			maxLargeTile = largeTileSize << 1;
		} 

		float maxTileScale = (float) Math.sqrt(maxLargeTile * startWidth / (bytesPerPixel * startHeight)) / startWidth;		
		float scale = Math.min(maxTileScale, maxZoom);
		
		return scale;
	}
	
	/**
	 * A positive GL limit is stored and reused on later calls. The cap is 1.5 times the longer
	 * screen side; above 3072 it becomes 3072 when both sides are under 3072, otherwise the longer
	 * side plus a sixteenth. A GL limit above 2048 is lowered to the cap, so a 1080×1920 screen
	 * with GL 4096 gets 2880. Without a GL value the cap is returned and the query is tried again
	 * next time; maxZoom is also set here.
	 */
	public int getMaxTextureSize() {
		
		if(this.maxTextureSize > 1) {
			return this.maxTextureSize;
		} else {
			
			Display display = PdfReaderActivity.getInstance().getWindowManager().getDefaultDisplay();
			metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			maxZoom = metrics.xdpi * PdfReaderActivity.getInstance().getResources().getInteger(IntegerIds.pdfMaxZoomPageWidth);
			int minDim = Math.max(metrics.widthPixels, metrics.heightPixels);
			int maxAllowed = minDim + (minDim >> 1);
			
			if(maxAllowed > 3072) {
				if(3072 > metrics.widthPixels && 3072 > metrics.heightPixels) {
					maxAllowed = 3072;
				} else {
					int minScreenDim = Math.max(metrics.widthPixels, metrics.heightPixels);
					maxAllowed = minScreenDim + (minScreenDim >> 4);
				}
			}
			
			if(Build.VERSION.SDK_INT >= 13) {

					try {
						GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, this.textureSizeBuffer, 0);
						this.maxTextureSize = textureSizeBuffer[0];
						if(maxTextureSize >= 1) {
							
							if(maxTextureSize > maxAllowed && this.maxTextureSize > 2048) {
								this.maxTextureSize = maxAllowed;
							} 
							return this.maxTextureSize;		
						}
					} catch (Throwable e) {
						Log.e(TAG, "Failed to get GL_MAX_TEXTURE_SIZE", e);
					}

			} 
			
			return maxAllowed;
		}
		
	}
	
	/**
	 * Returns only a cached thumbnail. On a miss it creates one at thumbnail size (single width
	 * for landscape pages, double width otherwise), queues it and returns null.
	 */
	public Tile requestThumbTile(int pageIndex, PdfCallback callback) {

		try {
			// Handle Thumbnail
			PdfPage pdfPage = getPage(pageIndex);
			if (pdfPage == null) {
				return null;
			}
	
			Tile tile = null;
	
			
			int adjustedWidth = pdfPage.isLandscape() ? PdfReaderActivity.getInstance().getThumbWidth() : PdfReaderActivity.getInstance().getDoubleThumbWidth();
			int adjustedHeight = PdfReaderActivity.getInstance().getThumbHeight();
			

			
			Long cacheKey = tileKey(pageIndex, 0, adjustedWidth, adjustedHeight);
			tile = tileCache.get(cacheKey);
	
			if (tile != null) {
				return tile;
			}
	
			tile = new Tile(this, 0, pageIndex, adjustedWidth, adjustedHeight, null, true, callback);
			
			// Pages already in document are read by FileTileThread, which hands the tile to the
			// render queue if that read fails.
			if(document.hasPage(pageIndex)) {
				fileTileThread.enqueue(tile);
			} else {		
				this.addToQueue(tile);
			}
		} catch (Throwable error) {
			Log.e(TAG, "requestThumbTile", error);
		}

		return null;		
	}
	
	
	
	public Tile requestLargePageTile(int pageIndex, boolean isActive, boolean usePreview, int mWidth, int mHeight, Rect mRect, PdfCallback mCallback) {
		try {
			
			Tile tile = null;
	
			// Compound tiles are cached under the large tile key
			Long cacheKey = tileKey(pageIndex, 2, mWidth, mHeight);
			
			tile = tileCache.get(cacheKey);
	
			PdfCallback callback = mCallback;
			// A null callback only probes the cache and never starts a render.
			if (tile != null || callback == null) {
				return tile;
			}
			
			if(isActive) {
				markRecentPage(pageIndex);
			}
			
			// Queued at priority 3, so pollTile takes it ahead of any lower-priority tiles
			// waiting.
			addToQueue(new CompoundTile(this, 3, pageIndex, mWidth, mHeight, mRect, false, mCallback));
		} catch (Throwable t) {
			Log.e(TAG, "requestLargePageTile", t);
		}

		return null;
	}

	public Tile requestFitPageTile(int pageIndex, boolean isActive, boolean usePreview, int mWidth, int mHeight, PdfCallback callback) {
		try {
			Tile tile = null;
	
			// Fit (1) and preview (5) requests resolve to the same key in tileKey, so either one
			// can return a tile made for the other.
			Long cacheKey = tileKey(pageIndex, usePreview ? 5 : 1, mWidth, mHeight);
			tile = tileCache.get(cacheKey);
	
			if (callback == null || tile != null) {
				return tile;
			}
			
			
			if(isActive) {
				markRecentPage(pageIndex);
			}
			
			tile = new Tile(this, usePreview ? 5 : 1, pageIndex, mWidth, mHeight, null, false, callback);
			
			addToQueue(tile);
		} catch (Throwable t) {
			Log.e(TAG, "requestFitPageTile", t);
		}

		return null;
	}
	
	public Tile requestFileTile(File file, int mPage, int mWidth, int mHeight, PdfCallback callback) {
		Tile tile = null;

		Long cacheKey = this.fileTileKey(file.getAbsolutePath(), mPage, mWidth, mHeight);
		tile = tileCache.get(cacheKey);

		if (callback == null || tile != null) {
			return tile;
		}

		tile = new Tile(this, 6, mPage, mWidth, mHeight, file, callback);
		
		fileTileThread.enqueue(tile);

		return null;
	}

	
	/**
	 * The key is the path hash shifted into the upper 32 bits, combined with width and height in
	 * the lower bits.
	 */
	protected Long fileTileKey(String path, long page, long mWidth, long mHeight) {
		int hashCode = path.hashCode();
		return  ((long) hashCode << 32) | (mWidth << 16) | mHeight;
	}

	/**
	 * Packs priority, width, height and page into one long at bit offsets 48, 32, 16 and 0.
	 */
	protected Long tileKey(long page, long priority, long mWidth, long mHeight) {

		// fit and preview tiles share a key, as do compound and large tiles
		if(priority == 1) {
			priority = 5;
		}
		
		if(priority == 3) {
			priority = 2;
		}
		
		return ((priority << 48) | (mWidth << 32) | (mHeight << 16) | page);
	}

	/**
	 * Keeps the two latest active pages and overwrites the slots alternately; a page already held
	 * changes nothing.
	 */
	protected void markRecentPage(int page) {
		if (recentPages[0] == page || recentPages[1] == page) {
			return;
		}

		recentPages[recentIndex] = page;
		recentIndex ^= 1;
	}

	protected boolean isRecentPage(int pageIndex) {
		return recentPages[0] == pageIndex || recentPages[1] == pageIndex;
	}

	public void saveTileToFile(int page, int width, int height, File outputFile, Bitmap.CompressFormat format, int quality, SaveCallback callback) {

		// Shrinks to largeTileSize while keeping the aspect ratio, using the same formula as
		// computeFitSize but with no texture cap. Example: 4000×3000 with 8388608 at 4 bytes
		// becomes about 1672×1254.
		if (width * height * bytesPerPixel > largeTileSize) {

			// scale down if too large.
			double srcWidth = width, srcHeight = height;
			double scaleX = srcWidth, scaleY = srcHeight;

			if (srcWidth * srcHeight * bytesPerPixel > largeTileSize) {
				scaleX = Math.sqrt((double) largeTileSize * srcWidth / (bytesPerPixel * srcHeight));
				scaleY = scaleX * srcHeight / srcWidth;
			}

			width = (int) Math.round(scaleX);
			height = (int) Math.round(scaleY);
		}

		addToQueue(new Tile(this, 4, page, width, height, outputFile, format, quality, callback));
	}

	/**
	 * Clearing ready first makes the tile render again when it is taken from the queue.
	 */
	public void submitTile(Tile tile) {
		tile.ready.set(false);
		addToQueue(tile);
		tileRenderThread.wakeUp();
	}

	/**
	 * Uses the same ordering and same-key replacement as FileTileThread.enqueue, and wakes the
	 * render thread after each insert.
	 */
	protected synchronized void addToQueue(Tile tile) {

		int insertIndex = 0;

		for (int x = 0; x < queue.size(); x++) {
			
			if (queue.get(x).getCacheKey().equals(tile.getCacheKey())) {
				queue.remove(x);			
				break;
			}
		}


		for (; insertIndex < queue.size(); insertIndex++) {
			if (tile.getPriority() >= queue.get(insertIndex).getPriority()) {
				queue.add(insertIndex, tile);
				tileRenderThread.wakeUp();
				return;
			}
		}

		queue.add(tile);
		tileRenderThread.wakeUp();

	}

	/**
	 * Rescans for the highest priority instead of trusting the order, since a queued tile's
	 * priority can change after insertion, as CompoundTile's does in isReady and centerIn. Ties go
	 * to the earliest entry.
	 */
	protected synchronized Tile pollTile() {
		if (queue.isEmpty())
			return null;

		int maxPriority = queue.get(0).getPriority();
		int maxIndex = 0;

		for (int i = 0; i < queue.size(); i++) {
			int priority = queue.get(i).getPriority();

			if (priority > maxPriority) {
				maxPriority = priority;
				maxIndex = i;
			}
		}

		Tile maxItem = queue.remove(maxIndex);

		return maxItem;
	}




	/**
	 * Pages are requested from last to first; because a new tile is placed ahead of tiles of equal
	 * priority, page 0 ends up at the head of each queue.
	 */
	public synchronized void requestAllThumbs() {
		
		for (int i = getPageCount() -1; i >= 0; i--) {
			
			this.requestThumbTile(i, null);
		}
	}

}
