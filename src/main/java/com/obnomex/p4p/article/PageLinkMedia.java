/*
 * A media item that jumps to another page, turning a 1-based goToPage value into a 0-based index.
 */
package com.obnomex.p4p.article;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLinkMedia extends MediaItem {
	final MediaCatalog owner;
	private int targetPage = 0;
	
	protected PageLinkMedia(MediaCatalog owner, JSONObject json, int page, int item) throws JSONException {
		super(owner, json, page, item);
		this.owner = owner;
		if (json.has("goToPage"))
			targetPage = json.getInt("goToPage");
		// goToPage 5 becomes 4; a missing key or 0 stays 0.
		if (targetPage > 0)
			targetPage = targetPage - 1;
	}
	
	public int getTargetPage() {
		return targetPage;
	}
}
