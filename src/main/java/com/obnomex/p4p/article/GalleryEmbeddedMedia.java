/*
 * Treats a gallery_embedded entry exactly like a gallery, adding only its own reference to the
 * owning catalog.
 */
package com.obnomex.p4p.article;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryEmbeddedMedia extends GalleryMedia {

	final MediaCatalog owner;
	
	public GalleryEmbeddedMedia(MediaCatalog owner,JSONObject mediaObj, int index, int pageIndex) throws JSONException {
		super(owner, mediaObj, index, pageIndex);
		
		this.owner = owner;
	} 

	
}
