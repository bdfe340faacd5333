/*
 * A media item whose source is a URI opened with a view intent.
 */
package com.obnomex.p4p.article;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkMedia extends MediaItem {
	final MediaCatalog owner;

	protected LinkMedia(MediaCatalog owner, JSONObject json, int page, int item) throws JSONException {
		super(owner, json, page, item);
		this.owner = owner;
	}

	public boolean openLink(Context context) {
		try {
			 Intent i = new Intent(Intent.ACTION_VIEW);
			 i.setData(Uri.parse(mediaSource));
			 context.startActivity(i);
		} catch (Throwable t1) {
			try {
				 Intent i = new Intent(Intent.ACTION_VIEW);
				 i.setData(Uri.parse("http://"+mediaSource));
				 context.startActivity(i);
			} catch (Throwable t2) {
				return false;
			}
		}
		return true;
	}
}
