/*
 * Listens for changes to a zip download and, when the zip reports state 3, starts the progressive
 * page download for the stored file and name, passing the restart flag on.
 */
package com.obnomex.pdf;

import com.obnomex.p4p.App;
import com.obnomex.util.download.ZipDownloader;
import com.obnomex.util.download.ZipDownloaderListener;

import java.io.File;

public class PpdStatusListener implements ZipDownloaderListener{
	
	private File file;
	private String fileName;
	private boolean restart;
	
	public PpdStatusListener(File file, String fileName, boolean restart) {
		super();
		this.file = file;
		this.fileName = fileName;
		this.restart = restart;
	}

	@Override
	public void onZipChanged(ZipDownloader zipDownloader) {
		if (zipDownloader.getZip().getState() == 3){
			PdfPPDService.startPpd(App.getInstance(), file, fileName, restart);
		} 
	}
}
