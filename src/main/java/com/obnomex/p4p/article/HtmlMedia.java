/*
 * A media item whose content is an HTML bundle opened through an index.html inside a folder named
 * after the source.
 */
package com.obnomex.p4p.article;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlMedia extends MediaItem {
	final MediaCatalog owner;
	protected File indexFile;
	
	protected HtmlMedia(MediaCatalog owner, JSONObject json, int page, int item) throws JSONException {
		super(owner, json, page, item);
		this.owner = owner;
		// Dots in the source become underscores, so source intro.zip maps to folder intro_zip.
		File dir = new File(owner.dir, mediaSource.replace('.', '_'));
		indexFile = new File(dir, "index.html");
	}
	
	public File getIndexFile() {
		return indexFile;
	}
}
