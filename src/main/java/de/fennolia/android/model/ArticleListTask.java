/*
 * Loads the article list for one path in the background and reports to every listener in the
 * owner's updateListeners map. Listeners first hear that loading started, then get either the
 * parsed list or a failure. The path is URL-encoded and appended to the API base URL, and the
 * request goes through AuthClient.
 */
package de.fennolia.android.model;

import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obnomex.util.Result;

import de.fennolia.android.AppConfig;

class ArticleListTask extends AsyncTask<Void, Void, List<Article>> {
	final FavoriteChannelStore owner;
	private String path;
	
	public ArticleListTask(FavoriteChannelStore channelStore, String localPath) {
		owner = channelStore;
		path = localPath;
	}
	
	/**
	 * A non-OK response or any exception, such as a body without an "articles" array, yields null,
	 * which later reports failure.
	 */
	protected List<Article> fetchArticles(Void... params) {
		try {
			final Result<String> fetchJson = AuthClient.fetchJson(AppConfig.ApiConfig.API_URL + URLEncoder.encode(path, "UTF-8"));
			if(fetchJson.isOk()) {
				String jsons = fetchJson.getBody();
				JSONArray array = new JSONObject(jsons).getJSONArray("articles");
				List<Article> resultList = new ArrayList<Article>();
				for(int i=0; i<array.length(); i++) {
					resultList.add(new Article(array.getJSONObject(i)));
				}
				return resultList;
			}
		} catch(Exception ex) {
			
		}
		return null;
	}
	
	protected void notifyArticles(List<Article> result) {
		super.onPostExecute(result);
		if(result!=null) {
			// Null keys in the listener map are skipped.
			for(ArticleListListener l : owner.updateListeners.keySet()) {
				if(l!=null) l.onListLoaded(path, result);
			}
		} else {
			for(ArticleListListener l : owner.updateListeners.keySet()) {
				if(l!=null) l.onListFailed(path);
			}
		}
	}
	
	@Override
	protected List<Article> doInBackground(Void... params) {
		return fetchArticles(params);
	}
	
	@Override
	protected void onPostExecute(List<Article> result) {
		notifyArticles(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		for(ArticleListListener l : owner.updateListeners.keySet()) {
			if(l!=null) l.onListLoading(path);
		}
	}
}
