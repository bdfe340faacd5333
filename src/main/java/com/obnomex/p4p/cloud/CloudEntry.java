/*
 * Plain holder for one cloud item, filled field by field by CloudHelper in this package and read
 * back through its getters.
 */
package com.obnomex.p4p.cloud;

import com.obnomex.p4p.subscription.Issue;

import java.util.Date;

public class CloudEntry {
	protected CloudKeyValue keyValues;
	protected CloudFile cloudFile;
	protected long timestamp;
	protected Date releaseDate;
	protected int pdfId, groupId, pageNo;
	protected String type, platform;
	protected boolean requirePdf;
	protected Issue item;
	/**
	 * Holds arbitrary data, such as the cut-out bitmap that CloudHelper attaches.
	 */
	protected Object extra;
	
	protected CloudEntry() {}
	
	public CloudKeyValue getKeyValues() {
		return keyValues;
	}

	public void setExtra(final Object extra) {
		this.extra = extra;
	}
	
	public CloudFile getCloudFile() {
		return cloudFile;
	}
}
