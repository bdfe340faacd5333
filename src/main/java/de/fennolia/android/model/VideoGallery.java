/*
 * Extends a gallery with a video URL and a length in seconds. When the article has an image, the
 * parsed images are replaced by one preview image taken from the article.
 */
package de.fennolia.android.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoGallery extends Gallery {
	private String url;
	private int length;

	public VideoGallery(JSONObject json, Article article) throws JSONException {
		super(json, article);
		url = json.getString("url");
		length = json.getInt("length");

		// The article's image URL is preferred over its medium image URL. With neither, the images
		// parsed from JSON stay.
		if (article != null && article.getImageUrl() != null) {
			GalleryImage video = new GalleryImage(article.getImageUrl(),
					article.getTitle(), null, this);
			images.clear();
			images.add(video);
		} else if (article != null && article.getMediumImageUrl() != null) {
			GalleryImage video = new GalleryImage(
					article.getMediumImageUrl(), article.getTitle(), null, this);
			images.clear();
			images.add(video);
		}
	}

	public static boolean isVideo(JSONObject json) {
		return json.has("url");
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = null;
		try {
			obj = super.toJson();
			obj.put("url", url != null ? url : "");
			obj.put("length", length);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	public String getUrl() {
		return url;
	}

	public String getDurationText() {
		String ret = "";
		// Examples: 45 gives 0:45, 125 gives 02:05 and 3725 gives 1:02:05. A zero or negative
		// length gives an empty string.
		if (length > 0) {
			if (length < 60) {
				ret = String.format("0:%02d", length);
			} else if (length < 3600) {
				ret = String.format("%02d:%02d", length / 60, length % 60);
			} else {
				ret = String.format("%d:%02d:%02d", length / 3600, (length % 3600) / 60, length % 60);
			}
		}
		return ret;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Length and url are appended after the Gallery fields in the parcel.
		super.writeToParcel(dest, flags);
		dest.writeInt(length);
		dest.writeString(url);
	}
}
