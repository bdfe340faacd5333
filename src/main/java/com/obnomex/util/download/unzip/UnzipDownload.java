package com.obnomex.util.download.unzip;

import java.io.File;

/**
 * The unpacked result of a download: its folder and the files in it.
 */
public interface UnzipDownload {
	File getDir();
	File[] listEntries();
}
