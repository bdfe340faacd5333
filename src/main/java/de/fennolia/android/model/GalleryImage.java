/*
 * One captioned image of a gallery, with alt text, caption text and URL. It is built directly,
 * from JSON or from a Parcel, and written back to either form.
 */
package de.fennolia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import de.fennolia.android.list.HtmlEntityDecoder;

public class GalleryImage implements Parcelable {
	/**
	 * Held weakly: getGallery returns null once the gallery is no longer reachable elsewhere.
	 */
	private WeakReference<Gallery> gallery;
	private String alt;
	private String text;
	private String url;

	public GalleryImage(String url, String alt, String text, Gallery gallery) {
		if (gallery != null) {
			this.gallery = new WeakReference<Gallery>(gallery);
		} else {
			this.gallery = null;
		}
		this.alt = alt;
		this.text = text;
		this.url = url;
	}

	protected GalleryImage(Parcel in, Gallery gallery) {
		// Reads alt, text and url in the order writeToParcel writes them. The gallery comes from
		// the caller and is not read from the parcel.
		alt = in.readString();
		text = in.readString();
		url = in.readString();
		if (gallery != null) {
			this.gallery = new WeakReference<Gallery>(gallery);
		} else {
			this.gallery = null;
		}
	}

	public GalleryImage(JSONObject json, Gallery gallery) throws JSONException {
		if (gallery != null) {
			this.gallery = new WeakReference<Gallery>(gallery);
		} else {
			this.gallery = null;
		}
		// All three keys are required, and getString throws JSONException when one is missing. alt
		// and text are entity-decoded; the url is not.
		alt = HtmlEntityDecoder.decodeHtmlEntities(json.getString("alt"));
		text = HtmlEntityDecoder.decodeHtmlEntities(json.getString("text"));
		url = json.getString("url");
	}

	public Gallery getGallery() {
		return gallery != null ? gallery.get() : null;
	}

	public String getAlt() {
		return alt;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof GalleryImage) {
			GalleryImage image = (GalleryImage) arg0;
			// Images are equal by URL alone.
			return getUrl().equals(image.getUrl());
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(alt);
		dest.writeString(text);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<GalleryImage> CREATOR = new GalleryImageCreator();

	public JSONObject toJson() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			// Null fields become empty strings, so every key is present.
			obj.put("alt", alt != null ? alt : "");
			obj.put("text", text != null ? text : "");
			obj.put("url", url != null ? url : "");
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
}
