/*
 * Fetches an article's full JSON in the background, applies it and saves it to the article cache.
 * It then reports Started, Success or Failed, and Finished through the cache's event dispatch, and
 * keeps the article's loading flag and loadTasks list current.
 */
package de.fennolia.android.model;

import android.os.AsyncTask;

import com.obnomex.util.Result;
import de.fennolia.android.ABApp;

import org.json.JSONObject;

class ArticleLoadTask extends AsyncTask<Void, Void, Boolean> {

	final Article article;
	
	public ArticleLoadTask(Article article) {
		this.article = article;
	}
	
	/**
	 * Returns true if fresh data was applied, or, when the fetch or the parse fails, if cached
	 * data had already been applied earlier.
	 */
	protected Boolean fetchArticle(Void... arg0) {
		try {
			Result<String> r = AuthClient.fetchJson(article.url);
			if (r.isOk()) {
				String src = r.getBody();
				JSONObject data = new JSONObject(src);
				// A body whose id differs from the article's is not applied and counts as a
				// failure.
				if (article.applyJson(data, false)) {
					// success
					ABApp.getInstance().getArticleCache().saveArticle(article);
					this.article.fromCache = true;
					this.article.needsRefresh = false;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (article.fromCache) {
			// already loaded from cache, keep as is
			return true;
		}
		return false;
	}

	protected void onResult(Boolean result) {
		super.onPostExecute(result);
		article.loading = false;
		if (result) {
			ABApp.getInstance().getArticleCache().dispatchArticleEvent(article, LoadState.Success);
		} else {
			ABApp.getInstance().getArticleCache().dispatchArticleEvent(article, LoadState.Failed);
		}
		// Finished always follows the Success or Failed event.
		ABApp.getInstance().getArticleCache().dispatchArticleEvent(article, LoadState.Finished);
		synchronized (article) {
			article.loadTasks.remove(this);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchArticle(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancellation clears the loading flag so that a later load() can start again.
		article.loading = false;
		ABApp.getInstance().getArticleCache().dispatchArticleEvent(article, LoadState.Finished);
		synchronized (article) {
			article.loadTasks.remove(this);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		article.loading = true;
		ABApp.getInstance().getArticleCache().dispatchArticleEvent(article, LoadState.Started);
	}
}
