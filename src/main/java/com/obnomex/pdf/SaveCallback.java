package com.obnomex.pdf;

import java.io.File;

/**
 * Receives each file once it is ready, together with the two ints named page and pages.
 */
public interface SaveCallback {
	void onFileReady(File f, int page, int pages);
}
