/*
 * Filter for File.list or listFiles that keeps only entries which are folders on disk.
 */
package com.obnomex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts directories only.
 */
public class RecycledEntry implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir, name).isDirectory();
	}
}
