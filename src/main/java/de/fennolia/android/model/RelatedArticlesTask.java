/*
 * Fetches an article's related articles in the background, saves the returned articles array to
 * the article cache, and rebuilds the article's related list from that cache, signalling
 * RelatedStarted and RelatedFinished around the work.
 */
package de.fennolia.android.model;

import android.os.AsyncTask;

import com.obnomex.util.Result;
import de.fennolia.android.ABApp;

import org.json.JSONArray;
import org.json.JSONObject;

class RelatedArticlesTask extends AsyncTask<Void, Void, Boolean> {

	final Article article;
	
	public RelatedArticlesTask(Article article) {
		this.article = article;
	}

	protected Boolean fetchRelatedArticles(Void... arg0) {
		try {
			Result<String> r = AuthClient.fetchJson(article.relatedObjectsUrl);
			if (r.isOk()) {
				String src = r.getBody();
				JSONObject data = new JSONObject(src);
				// A body without an articles array throws and skips the save.
				JSONArray relArticlesArray = data.getJSONArray("articles");
				ABApp.getInstance().getArticleCache().saveRelatedArticles(article, relArticlesArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failed fetch, so related articles saved earlier still get loaded; the
		// result is therefore always true.
		this.article.loadRelatedArticles();
		return true;
	}

	protected void onRelatedResult(Boolean result) {
		super.onPostExecute(result);
		this.article.relatedLoading = false;
		ABApp.getInstance().getArticleCache().dispatchArticleEvent(article, LoadState.RelatedFinished);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchRelatedArticles(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onRelatedResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.article.relatedLoading = true;
		ABApp.getInstance().getArticleCache().dispatchArticleEvent(article, LoadState.RelatedStarted);
	}
}
