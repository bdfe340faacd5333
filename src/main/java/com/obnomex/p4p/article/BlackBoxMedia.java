/*
 * Represents a black_box media entry with only the base MediaItem fields, plus a reference to the
 * catalog that built it.
 */
package com.obnomex.p4p.article;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackBoxMedia extends MediaItem {

	final MediaCatalog owner;
	
	protected BlackBoxMedia(MediaCatalog owner,JSONObject mediaObj, int index, int pageIndex) throws JSONException {
		super(owner, mediaObj, index, pageIndex);
		
		this.owner = owner;
	}
	
}
