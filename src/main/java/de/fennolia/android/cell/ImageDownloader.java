/*
 * Fetches an image over HTTP for the HTML parser and sizes it for the article text view. A non-200
 * status, a missing entity or any exception yields null. The client is closed on every path.
 */
package de.fennolia.android.cell;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.text.Html;

import de.fennolia.android.ABApp;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

class ImageDownloader implements Html.ImageGetter {
	final HtmlLoader owner;

	ImageDownloader(final HtmlLoader owner) {
		this.owner = owner;
	}

	public Drawable getDrawable(final String url) {
		BitmapDrawable resultDrawable = null;
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse resp = httpClient.execute(get);
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return resultDrawable;
			final HttpEntity entity = resp.getEntity();
			if (entity != null) {
				InputStream in = null;
				BitmapDrawable drawable;
				try {
					in = entity.getContent();
					Resources resources = ABApp.getInstance2().getResources();
					float scaleFactor = resources.getDisplayMetrics().density;
					drawable = new BitmapDrawable(resources, in);
					// Example at density 2 with a 1080 px view: a 400x300 image scales to 800,
					// below 1080. It is stretched to 1080 wide and 1080*300/400 = 810 high, using
					// integer division.
					if (this.owner.owner.textView.getMeasuredWidth() > ((float) drawable
							.getIntrinsicWidth() * scaleFactor)) {
						drawable.setBounds(0, 0, this.owner.owner.textView.getMeasuredWidth(),
								(int) (this.owner.owner.textView.getMeasuredWidth() * drawable
										.getIntrinsicHeight() / drawable
										.getIntrinsicWidth()));
					} else {
						// An 800x600 image scales to 1600, not below 1080, so it keeps its scaled
						// size of 1600x1200.
						drawable.setBounds(0, 0,
								(int) ((float) drawable.getIntrinsicWidth() * scaleFactor),
								(int) ((float) drawable.getIntrinsicHeight() * scaleFactor));
					}
				} finally {
					if (in != null) {
						in.close();
					}
					// The stream is closed and the entity consumed even when decoding throws; that
					// exception then reaches the outer catch.
					entity.consumeContent();
				}
				return drawable;
			}
			return resultDrawable;
		} catch (Exception e) {
			// Aborting releases the request before null is returned.
			get.abort();
			return resultDrawable;
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
	}
}
