/*
 * Models a titled image gallery tied to an article. A gallery can be built from JSON, from a
 * Parcel or as a single-image gallery, and can be written back as JSON or to a Parcel. Only the
 * article id crosses a Parcel.
 */
package de.fennolia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.fennolia.android.list.HtmlEntityDecoder;

/**
 * A gallery that holds its article weakly, so the gallery does not keep the article alive. A stub
 * article rebuilt from a Parcel has no other owner and is also held strongly.
 */
public class Gallery implements Parcelable {
	protected WeakReference<Article> article;
	private Article stubArticle;
	protected int id;
	protected String title;
	protected List<GalleryImage> images;

	public Gallery(String url, String alt, Article article) {
		if (article != null) {
			this.article = new WeakReference<Article>(article);
		} else {
			this.article = null;
		}
		// A single-image gallery gets the fixed id -1000. Its one image carries the article
		// headline as text, or null without an article.
		id = -1000;
		title = HtmlEntityDecoder.decodeHtmlEntities(alt);
		images = new ArrayList<GalleryImage>();
		String headline = null;
		if (article != null) {
			headline = article.getHeadline();
		}
		GalleryImage image = new GalleryImage(url, alt, headline, this);
		images.add(image);
	}

	protected Gallery(Parcel in) {
		id = in.readInt();
		title = in.readString();
		int articleId = in.readInt();
		// -1 marks no article. Otherwise a stub Article holding only the id is created, and any
		// failure there leaves the article reference null.
		if (articleId != -1) {
			try {
				JSONObject json = new JSONObject();
				json.put("id", articleId);
				Article article = new Article(json, false);
				stubArticle = article;
				this.article = new WeakReference<Article>(article);
			} catch (Throwable t) {
			}
		}
		images = new ArrayList<GalleryImage>();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			GalleryImage image = new GalleryImage(in, this);
			images.add(image);
		}
	}

	public Gallery(JSONObject json, Article article) throws JSONException {
		if (article != null) {
			this.article = new WeakReference<Article>(article);
		} else {
			this.article = null;
		}
		// Missing fields fall back to id -1, an empty title and an empty image list. A malformed
		// image entry throws JSONException.
		id = json.optInt("id", -1);
		title = HtmlEntityDecoder.decodeHtmlEntities(json.optString("title",
				""));

		images = new ArrayList<GalleryImage>();
		JSONArray imgArray = json.optJSONArray("images");
		if (imgArray != null) {
			for (int i = 0; i < imgArray.length(); i++) {
				JSONObject object = imgArray.getJSONObject(i);
				GalleryImage image = new GalleryImage(object, this);
				images.add(image);
			}
		}
	}

	public Article getArticle() {
		return article != null ? article.get() : null;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<GalleryImage> getImages() {
		return images;
	}

	@Override
	public boolean equals(Object arg0) {
		// Galleries are equal by id alone, so two single-image galleries, both with id -1000, are
		// equal.
		if (arg0 instanceof Gallery) {
			Gallery gallery = (Gallery) arg0;
			if (getId() == gallery.getId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		// Order: id, title, article id or -1, image count, then each image. The Parcel constructor
		// reads them in the same order.
		if (getArticle() != null) {
			dest.writeInt(getArticle().getId());
		} else {
			dest.writeInt(-1);
		}
		dest.writeInt(images.size());
		for (GalleryImage image : images) {
			image.writeToParcel(dest, flags);
		}
	}

	public static final Parcelable.Creator<Gallery> CREATOR = new GalleryCreator();

	/**
	 * The article is left out, and a JSONException yields null instead of a partial object.
	 */
	public JSONObject toJson() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			JSONArray imgAry = new JSONArray();
			if (images != null) {
				for (GalleryImage image : images) {
					imgAry.put(image.toJson());
				}
			}

			obj.put("id", id);
			obj.put("title", title != null ? title : "");
			obj.put("images", imgAry);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
}
