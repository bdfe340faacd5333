/*
 * A media item backed by one file, found by resolving the item's media source against the owning
 * catalog's directory.
 */
package com.obnomex.p4p.article;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMedia extends MediaItem {
	final MediaCatalog owner;
	protected File file;
	
	protected FileMedia(MediaCatalog owner, JSONObject json, int page, int item) throws JSONException {
		super(owner, json, page, item);
		this.owner = owner;
		file = new File(owner.dir, mediaSource);
	}
	
	public File getFile() {
		return file;
	}
}
