/*
 * Base for catalog media entries: the constructor reads position, size, type, page and source from
 * a JSON object, and subclasses add type-specific data on top. computeRect scales the stored
 * coordinates to a real page size and keeps the result in a reused bounds rectangle.
 */
package com.obnomex.p4p.article;

import android.graphics.Rect;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem {
	final MediaCatalog owner;
	protected JSONObject json, properties;
	protected String mediaType, mediaSource;
	protected String[] mediaSources;
	protected int width, height;
	protected int x, y, page, index, sequence;
	protected RectF bounds = new RectF(), offsetBounds = new RectF();
	
	public MediaItem(MediaCatalog owner, JSONObject json, int page, int item) throws JSONException {
		this.owner = owner;
		this.index = 0;
		this.json = json;
		mediaType = json.getString("media_type");
		width = json.getInt("width");
		height = json.getInt("height");
		x = json.getInt("x");
		y = json.getInt("y");
		this.page = json.getInt("page");
		// index takes the page argument, while page comes from the JSON page key.
		this.index = page;
		this.sequence = item;
		// If media_source is not an array the error is swallowed and mediaSources stays null;
		// mediaSource is read as a string either way.
		if (json.has("media_source")) {
			try {
				JSONArray sourcesJSON = json.getJSONArray("media_source");
				mediaSources = new String[sourcesJSON.length()];
				for (int i = 0; i < sourcesJSON.length(); i++) {
					mediaSources[i] = sourcesJSON.getString(i);
				}
			} catch (Throwable t) {
				// swallow exception
			}
			mediaSource = json.getString("media_source");
		}
		if (json.has("properties"))
			properties = json.getJSONObject("properties");
	}
	
	public RectF computeRect(float pageWidth, float pageHeight) {
		// The scale is the larger of pageHeight/1024 and pageWidth/768. For a 1536 by 2048 page
		// both ratios give 2, so x 100 maps to 200.
		float mediaScale = 1f / Math.min(((float) 1024) / pageHeight, ((float) 768) / pageWidth);
		bounds.set(x * mediaScale, y * mediaScale, x * mediaScale + width * mediaScale, y * mediaScale + height * mediaScale);
		return bounds;
	}
	
	/**
	 * Returns pageRect shifted by the container's top-left corner; the same offsetBounds object is
	 * overwritten on each call.
	 */
	public RectF rectRelativeTo(RectF pageRect, Rect containerRect) {
		offsetBounds.set(pageRect);
		offsetBounds.offset(-containerRect.left, -containerRect.top);
		return offsetBounds;
	}
	
	public String getMediaSource() {
		return mediaSource;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	public RectF getBounds() {
		return bounds;
	}
	
	public int getPage() {
		return page;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getSequence() {
		return sequence;
	}
}
