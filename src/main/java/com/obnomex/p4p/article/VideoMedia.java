/*
 * A media item for a video, either a remote link or a file under the catalog directory, played by
 * handing a view intent to a chooser.
 */
package com.obnomex.p4p.article;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMedia extends MediaItem {
	final MediaCatalog owner;
	protected File file;
	private boolean autoPlay;

	/**
	 * The short constructor leaves autoPlay false.
	 */
	protected VideoMedia(MediaCatalog owner, JSONObject json, int page, int item) throws JSONException {
		this(owner, json, page, item, false);
	}
	
	protected VideoMedia(MediaCatalog owner, JSONObject json, int page, int item, boolean autoPlay) throws JSONException {
		super(owner, json, page, item);
		this.owner = owner;
		file = new File(owner.dir, mediaSource);
		this.autoPlay = autoPlay;
	}
	
	public boolean play(Context context, CharSequence title) {
		try {
			Uri url = null;
			// A youtube_video type, in any letter case, uses the source as the URI. Otherwise the
			// local file must exist, or play returns false without starting anything.
			if (mediaType.equalsIgnoreCase("youtube_video"))
				url = Uri.parse(mediaSource);
			else if (file.exists())
				url = Uri.parse("file://" + file.getAbsolutePath());
			else
				return false;
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(url, "video/*");
			context.startActivity(Intent.createChooser(intent, title));
			return true;
		} catch (Throwable t) {
			// swallow exception
			return false;
		}
	}
}
