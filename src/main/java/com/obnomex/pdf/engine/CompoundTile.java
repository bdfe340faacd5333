/*
 * Renders one page at a large size as a grid of chunk bitmaps instead of one bitmap, each chunk at
 * most PdfReaderConfig.cacheSize pixels on a side. centerIn marks the chunks that meet a view
 * rectangle as visible, then grows that set around them within a memory budget. createBitmap
 * allocates bitmaps for the visible chunks and reuses released bitmaps of equal size. load draws
 * the chunks that meet the current view first, then the rest, and starts over if viewRect changes
 * meanwhile; draw paints only chunks already rendered. viewRect and the per-chunk flags are shared
 * between the thread running load and the callers of isReady and centerIn.
 */
package com.obnomex.pdf.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.obnomex.pdf.PdfCallback;
import com.obnomex.pdf.PdfReaderConfig;

import java.util.ArrayList;

public class CompoundTile extends Tile {

	/**
	 * Same object as the owner passed to super; supplies tileCache, largeTileSize, bytesPerPixel
	 * and the recent-page check.
	 */
	final TileManager manager;

	/**
	 * Chunk bitmaps indexed [row][column]; an entry stays null while its chunk is not visible or
	 * not yet allocated.
	 */
	protected Bitmap[][] tileBitmaps;
	/**
	 * Each chunk's bounds in the pixel space of the maxWidth by maxHeight render; together they
	 * cover it without gaps or overlap.
	 */
	protected Rect[][] tileRects;	
	protected Rect srcRect2 = new Rect();
	/**
	 * Latest visible rectangle; load compares its own snapshot against this field to notice that
	 * the view moved while it was rendering.
	 */
	protected Rect viewRect = new Rect();
	protected RectF rectF = new RectF();

	/**
	 * Chunks that centerIn chose to hold bitmaps; createBitmap frees every bitmap whose flag is
	 * false.
	 */
	protected boolean[][] tileVisible;
	/**
	 * Chunks whose bitmap holds drawn page content; draw shows only these, and centerIn clears the
	 * flag for chunks that drop out of the visible set.
	 */
	protected boolean[][] tileRendered;

	/**
	 * Bytes of the whole grid at bytesPerPixel, counted even for chunks that never get a bitmap;
	 * getMemorySize caps it.
	 */
	protected int totalBytes = 0;

	protected CompoundTile(TileManager owner, int priority, int rawPage, int mWidth, int mHeight, Rect mRect, boolean drawWarning, PdfCallback callback) {
		super(owner, rawPage, callback, drawWarning);
		this.manager = owner;
		this.priority = priority;
		this.maxWidth = mWidth;
		this.maxHeight = mHeight;
		
		int chunkWidth = PdfReaderConfig.cacheSize; // Max size of the Buffered Image Chunk
		int chunkHeight = PdfReaderConfig.cacheSize;

		// How many chunks wide to break it into
		int maxChunkWidth = mWidth / chunkWidth + ((mWidth % chunkWidth > 0) ? 1 : 0);
		// How many chunks high to break it into
		int maxChunkHeight = mHeight / chunkHeight + ((mHeight % chunkHeight > 0) ? 1 : 0);

		// Chunk counts come from ceiling division: with cacheSize 1024, a width of 2048 gives 2
		// columns and 2049 gives 3.
		tileBitmaps = new Bitmap[maxChunkHeight][maxChunkWidth];
		tileRects = new Rect[maxChunkHeight][maxChunkWidth];

		// The width is shared evenly and the last column takes the remainder. Example: mWidth 2500
		// with cacheSize 1024 gives 3 columns of width 833, and the last is 2500 - 2*833 = 834.
		int baseWidth = mWidth / maxChunkWidth;
		int lastWidth = mWidth - ((maxChunkWidth-1) * baseWidth);
		int baseHeight = mHeight / maxChunkHeight;
		int lastHeight = mHeight - ((maxChunkHeight-1) * baseHeight);
		
		

		tileVisible = new boolean[maxChunkHeight][maxChunkWidth];
		tileRendered = new boolean[maxChunkHeight][maxChunkWidth];

		for (int y = 0; y < maxChunkHeight; y++) {
			for (int x = 0; x < maxChunkWidth; x++) {
				Rect bounds = new Rect(x * baseWidth, y * baseHeight, (x * baseWidth) + baseWidth, (y * baseHeight) + baseHeight);

				// Stretching the last column and row makes the grid end exactly at mWidth and
				// mHeight.
				if (x == maxChunkWidth - 1) {
					bounds.right = bounds.left + lastWidth;
				}



				if (y == maxChunkHeight - 1) {
					bounds.bottom = bounds.top + lastHeight;
				}

				

				tileRects[y][x] = bounds;
				tileRendered[y][x] = false;

				totalBytes += bounds.width() * bounds.height() * owner.bytesPerPixel;
			}
		}

		// centerIn needs tileRects and tileVisible to exist; it sets viewRect, dirtyRect and the
		// visible set before the first load.
		centerIn(mRect);

		// Built with priority 3, which tileKey maps to the key for 2, so requestLargePageTile
		// finds this tile under its key.
		cacheKey = owner.tileKey(rawPage, priority, mWidth, mHeight);

	}

	/**
	 * Returns false while any chunk that meets mVisibleRect is still unrendered, and true for any
	 * rect once load has set ready. A changed rect is stored in viewRect and raises priority to 3,
	 * which load checks after its visible pass.
	 */
	@Override
	public boolean isReady(Rect mVisibleRect) {

		if (!ready.get()) {

			if (!mVisibleRect.equals(viewRect)) {
				viewRect.set(mVisibleRect);
				markPriority(3);
			}

			for (int y = 0; y < tileRects.length; y++) {
				for (int x = 0; x < tileRects[y].length; x++) {
					if (Rect.intersects(tileRects[y][x], mVisibleRect) && !tileRendered[y][x]) {						
						return false;						
					}
				}
			}

			return true;
		}

		return true;
	}

	/**
	 * Cache weight is the grid size capped at largeTileSize, so this tile never weighs more than
	 * one large tile in the cache.
	 */
	@Override
	protected int getMemorySize() {
		return totalBytes > manager.largeTileSize ? manager.largeTileSize : totalBytes;
	}

	/**
	 * Returns -1 when cancelled, -2 when bitmaps cannot be allocated, -3 on any thrown error, 1
	 * when it must be queued again and 0 when every chunk is drawn. It returns 1 after the visible
	 * pass at priority 3, or when centerIn clears bitmapCreated mid-render; TileRenderThread
	 * requeues only on 1.
	 */
	@Override
	protected synchronized int load() {
		
		if(cancelled.get()) {			
			return -1;
		}
		
		try {

	
			// On a load that has a listener, the tile goes into the cache and becomes the active
			// tile if its key is absent, so a later requestLargePageTile returns it instead of
			// building another.
			if (listenerRef.get() != null && manager.tileCache.get(this.cacheKey) == null) {
				manager.activeTile = this;
				manager.tileCache.put(this.cacheKey, this);
			}
			
			
			// Allocates only when bitmaps are not already in place; centerIn clears bitmapCreated,
			// so a new view runs allocation again.
			if(!(bitmapCreated.get() || createBitmap())) {
				return -2;
			}
			
	
			// Calls rememberPage only for pages that markRecentPage recorded as one of the two
			// latest active pages.
			if (manager.isRecentPage(mRawPageIdx)) {
				
				mBase.getSource().rememberPage(mRawPageIdx);
			}
	
			Rect localVisibleRect = new Rect();

			// Repeats both passes until one full round ends with viewRect unchanged;
			// localVisibleRect is a copy, so a change made by isReady or centerIn on another
			// thread shows up as a mismatch.
			for (;;) {
				localVisibleRect.set(viewRect);
	
				// Render the chunks that are currently visible first
				for (int y = 0; y < tileBitmaps.length && !cancelled.get(); y++) {
					for (int x = 0; x < tileBitmaps[y].length && !cancelled.get(); x++) {					
						
						Rect dstRect = tileRects[y][x];
						if (tileBitmaps[y][x] != null && !tileRendered[y][x] && Rect.intersects(localVisibleRect, dstRect)) {
							// Passes the full render size together with this chunk's offset and
							// size.
							mBase.getSource().drawPage(mRawPageIdx, tileBitmaps[y][x], maxWidth, maxHeight, dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
							
							// centerIn on another thread may have cleared bitmapCreated; returning
							// 1 puts the tile back in the queue so the new chunk set gets
							// allocated first.
							if(!bitmapCreated.get()) {
								return 1;
							}
							tileRendered[y][x] = true;

							PdfCallback callback = this.listenerRef.get();
							if (callback != null) {
								// Reports after each visible chunk so the view can redraw as
								// chunks arrive; the flag is true when dirtyRect spans the whole
								// page.
								callback.onTileLoaded(this, dirtyRect.width() == maxWidth && dirtyRect.height() == maxHeight);
							}
						}
	
					}
				}
	
	
				// The view changed while rendering
				if(getPriority() == 3) {
					// Lowering to 2 before requeueing means the next run goes past this check
					// unless the view moves again in the meantime.
					this.markPriority(2);
					//Get back in queue so other tile can render;
					return 1;
				} 
	
				// Render the remaining chunks
				for (int y = 0; y < tileBitmaps.length && !cancelled.get() && localVisibleRect.equals(viewRect); y++) {
					// Both loops stop as soon as viewRect differs from the snapshot, and the outer
					// loop then restarts with the visible pass.
					for (int x = 0; x < tileBitmaps[y].length && !cancelled.get() && localVisibleRect.equals(viewRect); x++) {
	
						if (tileBitmaps[y][x] != null && !tileRendered[y][x]) {
							Rect dstRect = tileRects[y][x];
							mBase.getSource().drawPage(mRawPageIdx, tileBitmaps[y][x], maxWidth, maxHeight, dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
							
							if(!bitmapCreated.get()) {
								return 1;
							}
							tileRendered[y][x] = true;
						}
	
					}
				}
	
				// Done once the visible rect stayed the same during rendering
				if (localVisibleRect.equals(viewRect)) {
					break;
				}
			}
	
			// Once ready is set, isReady returns true without checking chunks.
			ready.set(true);
	
			if (listenerRef.get() != null) {
				listenerRef.get().onTileLoaded(CompoundTile.this, dirtyRect.width() == maxWidth && dirtyRect.height() == maxHeight);
			}

			ready.set(true);
			
		} catch(Throwable t) {
			// Any Throwable, OutOfMemoryError included, ends this load with -3, and
			// TileRenderThread does not requeue it.
			Log.e(TileManager.TAG, "CompoundTile Render Error", t);
			return -3;
		}
		
		return 0;
	}

	/**
	 * Every chunk that meets rect becomes visible. Then, while the budget allows, one row or
	 * column at a time is added below, above, right and left in turn. The budget is largeTileSize,
	 * doubled when maxWidth > maxHeight, which matches computeScale. Clearing bitmapCreated and
	 * ready makes the next load allocate again and render again.
	 */
	@Override
	public void centerIn(Rect rect) {
		bitmapCreated.set(false);
		markPriority(3);
		viewRect.set(rect);
		ready.set(false);
		int tmpSize = (maxWidth > maxHeight) ? manager.largeTileSize << 1 : manager.largeTileSize;

		int startCol = 0;
		int endCol = tileRects[0].length - 1;
		int startRow = 0;
		int endRow = tileRects.length - 1;

		// These extremes track the outermost visible chunks, so that startRow to endRow and
		// startCol to endCol bound them.
		int minTop = Integer.MAX_VALUE;
		int minLeft = Integer.MAX_VALUE;
		int maxBottom = Integer.MIN_VALUE;
		int maxRight = Integer.MIN_VALUE;

		for (int y = 0; y < tileRects.length; y++) {
			for (int x = 0; x < tileRects[y].length; x++) {
				Rect test = tileRects[y][x];

				if (Rect.intersects(test, rect)) {
					tileVisible[y][x] = true;
		            tmpSize -= test.width() * test.height() * manager.bytesPerPixel;
		            
		            if(test.left < minLeft) {
		            	minLeft = test.left;
		            	startCol = x;
		            }
		            
		            if(test.top < minTop) {
		            	minTop = test.top;
		            	startRow = y;
		            }
		            
		            if(test.right > maxRight) {
		            	maxRight = test.right;
		            	endCol = x;
		            }
		            
		            if(test.bottom > maxBottom) {
		            	maxBottom = test.bottom;
		            	endRow = y;
		            }
				} else {
					tileVisible[y][x] = false;
					// A chunk leaving the set loses its rendered flag here, and createBitmap
					// releases its bitmap later.
					tileRendered[y][x] = false;
				}
			}
		}
		
		// Growth goes on only while more than one full chunk of budget is left. Example: cacheSize
		// 1024 at 4 bytes gives 4194304; a landscape budget of 16777216 less two visible full
		// chunks leaves 8388608, so another growth step is tried.
		int minAllowed = PdfReaderConfig.cacheSize * PdfReaderConfig.cacheSize * manager.bytesPerPixel;
		// Bits 1, 2, 4 and 8 record that the bottom, top, right and left edges were reached; the
		// loop ends when all four are set.
		byte done = 0;
				
		// Grow the visible area while the memory budget allows it
		while(tmpSize > minAllowed && done != (1 | 2 | 4 | 8)) {
			
			
			if(endRow < tileRects.length - 1) {
				endRow++;
				for(int col = startCol; col <= endCol; col++) {
					Rect test = tileRects[endRow][col];
					tileVisible[endRow][col] = true;
					tmpSize -= test.width() * test.height() * manager.bytesPerPixel;
				}
			} else {
				done |= 1;
			}
			
			// The budget is checked after each side, so it can fall below minAllowed by at most
			// the row or column just added.
			if(tmpSize < minAllowed) {
				break;
			}
			if(startRow > 0) {
				startRow--;				
				for(int col = startCol; col <= endCol; col++) {
					Rect test = tileRects[startRow][col];
					tileVisible[startRow][col] = true;
					tmpSize -= test.width() * test.height() * manager.bytesPerPixel;
				}
			} else {
				done |= 2;
			}
			
			if(tmpSize < minAllowed) {
				break;
			}
			if(endCol < tileRects[0].length - 1) {
				endCol++;
				for(int row = startRow; row <= endRow; row++) {
					Rect test = tileRects[row][endCol];
					tileVisible[row][endCol] = true;
					tmpSize -= test.width() * test.height() * manager.bytesPerPixel;
				}
			} else {
				done |= 4;
			}
			
			if(tmpSize < minAllowed) {
				break;
			}
			if(startCol > 0) {
				startCol--;
				for(int row = startRow; row <= endRow; row++) {
					Rect test = tileRects[row][startCol];
					tileVisible[row][startCol] = true;
					tmpSize -= test.width() * test.height() * manager.bytesPerPixel;
				}
			} else {
				done |= 8;
			}			
		}
		
		
		// If the rect met no chunk, the ranges keep their defaults and dirtyRect covers the whole
		// grid.
		dirtyRect.set(tileRects[startRow][startCol].left, tileRects[startRow][startCol].top, tileRects[endRow][endCol].right, tileRects[endRow][endCol].bottom);

		// The source rectangle is set to the same bounds as dirtyRect.
		sourceRect.set(dirtyRect);
	}

	/**
	 * Each rendered chunk is scaled from its whole bitmap into its tile rectangle, and unrendered
	 * chunks are left blank; the method always returns true.
	 */
	@Override
	public boolean draw(Canvas canvas, Rect mVisibleBounds, Paint paint) {
		Rect dstRect;

		for (int y = 0; y < tileBitmaps.length; y++) {
			for (int x = 0; x < tileBitmaps[y].length; x++) {
				if (tileBitmaps[y][x] != null && tileRendered[y][x]) {
					dstRect = tileRects[y][x];

					srcRect2.set(0, 0, tileBitmaps[y][x].getWidth(), tileBitmaps[y][x].getHeight());

					canvas.drawBitmap(tileBitmaps[y][x], srcRect2, dstRect, paint);
				}
			}
		}

		return true;
	}

	/**
	 * Detaches bitmaps of chunks no longer visible and gives each one to a newly visible chunk of
	 * identical width and height. Leftovers are recycled, then ARGB_8888 bitmaps are created for
	 * visible chunks still lacking one. On OutOfMemoryError it returns false with bitmapCreated
	 * cleared, and chunks allocated before the failure keep their bitmaps.
	 */
	@Override
	protected boolean createBitmap() {
		try {
			ArrayList<Bitmap> toRecycle = new ArrayList<Bitmap>();

			for(int row = 0; row < this.tileBitmaps.length; row++) {
				for(int col = 0; col < this.tileBitmaps[row].length; col++) {
					if(tileBitmaps[row][col] != null && !this.tileVisible[row][col]) {
						toRecycle.add(tileBitmaps[row][col]);
						
						tileBitmaps[row][col] = null;
					}
				}
			}
			
			
			if(toRecycle.size() > 0) {
				// Reuse released bitmaps of matching size for newly visible chunks
				for(int row = 0; row < this.tileBitmaps.length; row++) {
					for(int col = 0; col < this.tileBitmaps[row].length; col++) {
						if(tileVisible[row][col] && tileBitmaps[row][col] == null) {
							for(int i = 0; i < toRecycle.size(); i++) {
								Bitmap reUse = toRecycle.get(i);
								
								if(reUse.getWidth() == tileRects[row][col].width() && reUse.getHeight() == tileRects[row][col].height()) {
									tileBitmaps[row][col] = reUse;
									// Removing the bitmap before the break ensures each released
									// bitmap goes to only one chunk.
									toRecycle.remove(i);
									break;
								}
							}
						}
					}
				}
				
				for(int i = 0; i < toRecycle.size(); i++) {
					toRecycle.get(i).recycle();					
				}
				toRecycle.clear();
			}
			
			for(int row = 0; row < this.tileBitmaps.length; row++) {
				for(int col = 0; col < this.tileBitmaps[row].length; col++) {
					if(tileVisible[row][col] && tileBitmaps[row][col] == null) {
						tileBitmaps[row][col] = Bitmap.createBitmap(this.tileRects[row][col].width(), tileRects[row][col].height(), Bitmap.Config.ARGB_8888);
					}
				}
			}


			bitmapCreated.set(true);
			return true;
		} catch (OutOfMemoryError error) {
			Log.e(TileManager.TAG, "NO MEMORY FOR TILE: [" + mRawPageIdx + "," + dirtyRect.width() + "," + dirtyRect.height() + "]");
			bitmapCreated.set(false);
			return false;
		}
	}

	/**
	 * Frees every chunk bitmap and clears ready; being synchronized like load, it cannot run while
	 * a load is drawing into those bitmaps.
	 */
	@Override
	protected synchronized void recycleBitmap() {
		ready.set(false);
		if(tileBitmaps != null) {			
			for (int y = 0; y < tileBitmaps.length; y++) {
				for (int x = 0; x < tileBitmaps[y].length; x++) {
					if(tileBitmaps[y][x] != null) {
						tileBitmaps[y][x].recycle();
						tileBitmaps[y][x] = null;
					}
				}
			}
		}
	}

}
