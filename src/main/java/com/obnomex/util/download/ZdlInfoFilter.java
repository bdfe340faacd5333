/*
 * Hides the _zdlinfo_ record from a zip directory listing, so listEntries returns every other file
 * in it, the pack included.
 */
package com.obnomex.util.download;

import java.io.File;
import java.io.FilenameFilter;

class ZdlInfoFilter implements FilenameFilter {
	
	final DownloadZip owner;
	
	ZdlInfoFilter(DownloadZip owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		return !filename.equals("_zdlinfo_");
	}
}
