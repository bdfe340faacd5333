/*
 * A media item that keeps a copy of its media source string, captured once in the constructor
 * after the base class has parsed it.
 */
package com.obnomex.p4p.article;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceMedia extends MediaItem {
	final MediaCatalog owner;
	private String source;
	
	protected SourceMedia(MediaCatalog owner, JSONObject json, int page, int item) throws JSONException {
		super(owner, json, page, item);
		this.owner = owner;
		source = getMediaSource();
	}
	
	public String getSource() {
		return source;
	}
}
