/*
 * Pairs a product's template zip url and server stamp with its local template file; isOutdated
 * compares the file's modification time with that stamp.
 */
package com.obnomex.p4p;

import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.pdf.PdfReaderConfig;

import java.io.File;
import java.util.Date;

// a product's template zip and its target file
class TemplateDownload {
    final AvTemplateUpdater owner;

    String name;
	Date lastModified;
	String url;
	File file;

	public TemplateDownload(AvTemplateUpdater owner, ProductGroup product) {
		this.owner = owner;
        this.name = product.getName();
		this.lastModified = product.getTemplateModified();
		this.url = product.getTemplateZipUrl();
		this.file = PdfReaderConfig.getTemplateFile(product.getId());
	}

	/**
	 * A missing file has time 0, so it counts as outdated.
	 */
	public boolean isOutdated() {
		return (file.lastModified() < lastModified.getTime());
	}

}
