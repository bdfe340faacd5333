/*
 * Accepts a file whose name starts with any of the given prefixes, stopping at the first match; an
 * empty prefix array accepts nothing.
 */
package com.obnomex.p4p.cache;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilter implements FilenameFilter {

  final String[] prefixes;
	final BitmapCache owner;

  PrefixFilter(BitmapCache owner,String[] prefixes) {
		this.owner = owner;
    this.prefixes = prefixes;
  }

  @Override
  public boolean accept(File dir, String filename) {
    boolean result = false;
    for (int i=0;i<prefixes.length;i++) {
      result |= filename.startsWith(prefixes[i]);
      if (result) {
        break;
      }
    }
    return result;
  }

}
