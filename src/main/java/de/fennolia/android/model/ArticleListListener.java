package de.fennolia.android.model;

import java.util.List;

/**
 * Each callback carries the request path, so one listener can track several lists.
 */
public interface ArticleListListener {
	void onListLoading(String path);
	void onListLoaded(String path, List<Article> articles);
	void onListFailed(String path);
}
