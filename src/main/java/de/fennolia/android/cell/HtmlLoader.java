/*
 * Worker-thread step of ArticleTextHolder.loadHtml: parses the HTML, with an ImageDownloader for
 * embedded images.
 */
package de.fennolia.android.cell;

import android.app.Activity;
import android.text.Spanned;

import de.fennolia.android.list.HtmlFormatter;

class HtmlLoader implements Runnable {
	final ArticleTextHolder owner;
	final String html;
	final Activity activity;

	HtmlLoader(final ArticleTextHolder owner, final String html, final Activity activity) {
		this.owner = owner;
		this.html = html;
		this.activity = activity;
	}

	public void run() {
		Spanned spanned = HtmlFormatter.fromHtml(this.html, new ImageDownloader(this), null);
		// Views may only be changed on the UI thread, so the result is handed over through
		// runOnUiThread.
		this.activity.runOnUiThread(new TextUpdater(this, spanned));
	}
}
