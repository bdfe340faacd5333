/*
 * Render loop that repeatedly takes the highest-priority tile from TileManager.pollTile, calls
 * load, and puts the tile back when load returns 1; it waits in awaitWork while the queue is
 * empty. A priority 2 tile whose page is not among the visible pages is cancelled before load is
 * called.
 */
package com.obnomex.pdf.engine;

import android.util.Log;

import com.obnomex.pdf.PdfReaderActivity;

class TileRenderThread extends Thread {
	
	final TileManager manager;
	
	boolean running = true;
	
	/**
	 * Records a wakeUp that arrived while the thread was busy, so awaitWork returns at once
	 * instead of sleeping while work is queued.
	 */
	private boolean wakeUpPending = false;
	
	public TileRenderThread(TileManager manager) {
		super();		
		this.manager = manager;
		start();
	}

	private synchronized void awaitWork() {
		try {
			if(!wakeUpPending) {
				wait();
			}
			wakeUpPending = false;
		} catch (Throwable t) {				
			
		}
	}
	
	public synchronized void wakeUp() {
		wakeUpPending = true;
		notify();
	}
	
	@Override
	 public void run() {
		while(running) {
			
			try {
				Tile tile = manager.pollTile();
				int[] visiblePdfIndex = PdfReaderActivity.getInstance().getVisiblePhysicalPagesIdx();
				
				
				if(tile != null) {
					
					if(tile.getPriority() == 2) {
						// A tile is kept when its page matches the first visible index, or the
						// second when there are two.
						if(tile.getPageIndex() != visiblePdfIndex[0] && (visiblePdfIndex.length <= 1 || tile.getPageIndex() != visiblePdfIndex[1])) {
							Log.i(TileManager.TAG + "-RT", "Discarding LargeTile render for rawPage: "  + tile.getPageIndex());
							tile.cancel();	
						}
						
					}
					

					System.currentTimeMillis();
					
					// A result of 1 means the tile has to be rendered again later
					if(tile.load() == 1) {
						manager.addToQueue(tile);
					}
					
					// Once running is cleared, the bitmaps of the tile just processed are freed.
					if(!running) {
						tile.recycleBitmap();
					}
				} else {
					awaitWork();
				}
			} catch (Throwable t) {				
				
			}
		}
		
		
	}
}
