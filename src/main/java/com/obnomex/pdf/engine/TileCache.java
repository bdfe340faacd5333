/*
 * LRU cache of tiles keyed by tileKey values; sizeOf weighs each entry by getMemorySize, so its
 * limit is in bytes. A tile leaving the cache is cancelled unless isInUse reports it is still in
 * use.
 */
package com.obnomex.pdf.engine;

import android.support.v4.util.LruCache;

class TileCache extends LruCache {
	
	final TileManager owner;
	
	TileCache(TileManager owner, int size) {
		super(size);
		this.owner = owner;
	}

	protected int tileSize(Long cacheKey, Tile tile) {
		return tile.getMemorySize();
	}
	
	// Evicted tiles are cancelled unless still in use
	protected void onEntryEvicted(boolean isTemporary, Long cacheKey, Tile oldValue, Tile newValue) {
		if (!oldValue.isInUse()) {
			oldValue.cancel();			
		}			
	}
	
	@Override
	protected void entryRemoved(boolean isTemporary, Object key, Object oldValue, Object newValue) {
		this.onEntryEvicted(isTemporary, (Long)key, (Tile) oldValue, (Tile) newValue);
	}
	
	@Override
	protected int sizeOf(Object key, Object value) {
		return this.tileSize((Long)key, (Tile) value);
	}
}
