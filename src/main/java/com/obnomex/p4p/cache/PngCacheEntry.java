/*
 * Entry type for '.'-prefixed PNG files, always reporting '.' as its prefix char.
 */
package com.obnomex.p4p.cache;

import java.io.File;

public class PngCacheEntry extends CacheEntry {

	protected PngCacheEntry(File file, BitmapCache owner) {
		super(file, owner);
	}

	@Override
	public char getPrefixChar() {
		return '.';
	}
}
