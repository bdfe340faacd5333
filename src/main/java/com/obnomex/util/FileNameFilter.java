/*
 * Filter for File.list or listFiles that keeps entries which are regular files on disk and drops
 * folders.
 */
package com.obnomex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts plain files only.
 */
public class FileNameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir, name).isFile();
	}
}
