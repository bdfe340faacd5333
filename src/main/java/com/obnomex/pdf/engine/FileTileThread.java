/*
 * Background thread that loads tiles from disk. enqueue keeps pending ordered by descending
 * priority with one entry per cache key, and run takes tiles from the head. Priority 6 tiles use
 * loadFromFile and all others use loadFromCache. A tile that fails to load this way goes to
 * TileManager.addToQueue to be rendered. The thread starts in its constructor and waits in
 * awaitWork while pending is empty.
 */
package com.obnomex.pdf.engine;

import java.util.ArrayList;

class FileTileThread extends Thread {
	
	final TileManager manager;
	
	boolean running = true;
	
	
	protected ArrayList<Tile> pending;
	
	public FileTileThread(TileManager owner) {
		super();
		this.pending = new ArrayList<Tile>();		
		this.manager = owner;
		start();
	}

	/**
	 * The emptiness check and wait happen under the same lock that enqueue holds, so a tile added
	 * before the wait is not missed.
	 */
	private synchronized void awaitWork() {
		try {
			if (pending.isEmpty()) {
				wait();
			}
		} catch (Throwable t) {				
			
		}
	}
	
	public synchronized void wakeUp() {
		notify();
	}
	



	
	protected synchronized void enqueue(Tile tile) {

		int insertIndex = 0;

		for (int x = 0; x < pending.size(); x++) {
			
			// An entry with the same cache key is dropped, so only the newest request for that key
			// stays queued.
			if (pending.get(x).getCacheKey().equals(tile.getCacheKey())) {
				pending.remove(x);			
				break;
			}
		}


		for (; insertIndex < pending.size(); insertIndex++) {
			// Inserts before the first entry of equal or lower priority, so among equal priorities
			// the newest tile comes first.
			if (tile.getPriority() >= pending.get(insertIndex).getPriority()) {
				pending.add(insertIndex, tile);
				wakeUp();
				return;
			}
		}

		pending.add(tile);
		wakeUp();

	}
	
	protected synchronized Tile dequeue() {		
		if(pending.isEmpty()) {
			return null;
		} else {		
			return pending.remove(0);
		}
	}
	

	
	@Override
	 public void run() {
		while(running) {
			try {				

				Tile tile = dequeue();
				if(tile != null) {
					System.currentTimeMillis();
					
					boolean loaded;
					
					try {
						loaded = (tile.priority == 6) ? tile.loadFromFile() : tile.loadFromCache();
					} catch (Throwable t) {
						loaded = false;
					}

					if(!loaded) {
						// Not available on disk: render it instead
						manager.addToQueue(tile);
					}					
				} else {
					awaitWork();
				}
			} catch (Throwable t) {				
				
			}
		}	
	}
}
