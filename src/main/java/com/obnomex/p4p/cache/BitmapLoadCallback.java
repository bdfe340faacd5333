/*
 * Callback that receives the CacheEntry whose bitmap was loaded.
 */
package com.obnomex.p4p.cache;

public interface BitmapLoadCallback {
	void onBitmapLoaded(CacheEntry entry);
}
