/*
 * Holds an article_json entry: the constructor copies its text fields from the media object and
 * keeps the nested content object, which getString serves to article templates. The item itself is
 * its own page-cache key.
 */
package com.obnomex.p4p.article;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleJsonMedia extends MediaItem implements ArticleSource {
	
	final MediaCatalog owner;
	
	protected ArticleJsonMedia(MediaCatalog owner,JSONObject mediaObj, int index, int pageIndex) throws JSONException {
		super(owner, mediaObj, index, pageIndex);
		
		this.owner = owner;
		
		if (!this.mediaType.equalsIgnoreCase("article_json")) {
			throw new JSONException("Bad media type!");
		} else {
			// Absent string keys become null, except the section key, which defaults to the empty
			// string; absent ids become -1.
			articleId = mediaObj.optInt("articleId", -1);
			documentId = mediaObj.optInt("documentId", -1);
			headline = mediaObj.optString("hauptzeile", null);
			subheadline = mediaObj.optString("unterzeile", null);
			teaser = mediaObj.optString("teaser", null);
			shortTitle = mediaObj.optString("kurztitel", null);
			byline = mediaObj.optString("autorzeile", null);
			kicker = mediaObj.optString("dachzeile", null);
			lead = mediaObj.optString("vorspann", null);
			category = mediaObj.optString("rubrik", null);
			book = mediaObj.optString("buch", null);
			bodyText = mediaObj.optString("text", null);
			content = mediaObj.optJSONObject("content");	
			section = mediaObj.optString("resort", "");
			// Index 3 on page 5 gives (3 << 16) | 5 = 196613; page indexes above 0xffff lose their
			// high bits.
			if (articleId == -1) {
				// synthesize an id from the item index and page index
				articleId = (this.index << 16) | (pageIndex & 0xffff);
			}
		}
	}

	/**
	 * Reads only the nested content object, returning null when that object or the key is missing.
	 */
	public String getString(String key) {
		String ret = null;
		if (content != null) {
            ret = content.optString(key, null);
		}
		return ret;
	}
	
	@Override
	public Object getKey() {
		return this;
	}
	
    private String headline;
    private String subheadline;
    private String teaser;
    private String shortTitle;
    private String byline;
    private String kicker;
    private String lead;
    private String category;
    private String book;
    private String bodyText;
    private JSONObject content;
    private int articleId;
    private int documentId;
    private String section;
}
