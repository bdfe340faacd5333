package de.fennolia.android.model;

import de.fennolia.android.ABApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to stored articles and handles favorites
 */
public class ArticleStore {

	/**
	 * Ids in the order they were favorited; getFavorites returns them in reverse, so the newest
	 * comes first.
	 */
	private List<Integer> favoriteIds;
	private File directory;
	/**
	 * WeakHashMap with null values serves as a weak set: a listener drops out once nothing else
	 * references it, so removing it is optional.
	 */
	private WeakHashMap<ArticleListener, Void> articleListeners = new WeakHashMap<ArticleListener, Void>();
	private WeakHashMap<Refreshable, Void> favoritesListeners = new WeakHashMap<Refreshable, Void>();

	/**
	 * Creates the storage directory if it is missing, then reads the stored favorites so
	 * isFavorite works right after construction.
	 */
	public ArticleStore(String directory) {
		this.directory = new File(directory);
		if (!this.directory.exists()) {
			this.directory.mkdirs();
		}
		favoriteIds = new ArrayList<Integer>();
		loadFavorites();
	}

	/**
	 * Depth-first search over every channel and all its nested subchannels.
	 */
	private boolean containsArticle(int id, List<NewsChannel> channels) {
		for (NewsChannel c : channels) {
			for (Article a : c.getArticles()) {
				if (a.getId() == id) {
					return true;
				}
			}
			if (c.getSubChannels().size() > 0 && containsArticle(id, c.getSubChannels())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * File layout: one int count, then that many int ids, as written by saveFavorites. A missing
	 * file gives an empty list. A read error keeps the ids read so far and is swallowed. The list
	 * is cleared first so reloading never duplicates ids.
	 */
	private synchronized void loadFavorites() {
		DataInputStream dis = null;
		FileInputStream fis = null;
		favoriteIds.clear();
		try {
			File f = new File(directory, ".favorites");
			if (f != null && f.exists()) {
				fis = new FileInputStream(f);
				dis = new DataInputStream(fis);
				int favoritesCount = dis.readInt();
				for (int i = 0; i < favoritesCount; i++) {
					Integer articleId = dis.readInt();
					favoriteIds.add(articleId);
				}
			}
		} catch (Throwable t) {
		} finally {
			try {
				fis.close();
				dis.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Rewrites the whole file, not appending. Errors are swallowed, so the in-memory list stays
	 * the source of truth for this run.
	 */
	private synchronized void saveFavorites() {
		DataOutputStream dos = null;
		FileOutputStream fos = null;
		try {
			File f = new File(directory, ".favorites");
			if (f != null) {
				fos = new FileOutputStream(f, false);
				dos = new DataOutputStream(fos);
				dos.writeInt(favoriteIds.size());
				for (int i = 0; i < favoriteIds.size(); i++) {
					dos.writeInt(favoriteIds.get(i).intValue());
				}
			}
		} catch (Throwable t) {
		} finally {
			try {
				fos.close();
				dos.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Returns a new list with the favorite articles of the app.
	 * 
	 * @return A new list containing only the favorite articles.
	 */
	public List<Article> getFavorites() {
		List<Article> articles = new ArrayList<Article>();
		// Each Article is built from a JSON object holding only the id. Inserting at index 0
		// reverses the stored order, putting the latest favorite first.
		for (Integer i : favoriteIds) {
			try {
				JSONObject json = new JSONObject();
				json.put("id", i.intValue());
				articles.add(0, new Article(json, false));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return articles;
	}

	/**
	 * Sets/Unsets the favorite status of an article.
	 * 
	 * @param article
	 *            Article to change status.
	 * @param favorite
	 *            true sets article as favorite, false unsets the article as favorite
	 */
	public void setFavorite(Article article, boolean favorite) {
		// Saves and notifies only when the state really changes, so repeated calls with the same
		// value cause no writes or refreshes. The file is written before listeners run.
		boolean updated = false;
		if (article != null) {
			if (favorite && !isFavorite(article)) {
				favoriteIds.add(article.getId());
				saveFavorites();
				updated = true;
			} else if (!favorite && isFavorite(article)) {
				// Integer.valueOf selects remove(Object); a plain int would call remove(int index)
				// and drop the wrong entry.
				favoriteIds.remove(Integer.valueOf(article.getId()));
				saveFavorites();
				updated = true;
			}
			if (updated == true) {
				// Refresh favorites tracking
				Iterator<Refreshable> ir = this.favoritesListeners.keySet().iterator();
				while (ir.hasNext()) {
					Refreshable r = ir.next();
					// WeakHashMap accepts a null key, so a null registration is skipped here.
					if (r != null) {
						r.refresh();
					}
				}
			}
		}
	}

	/**
	 * Returns the article a user stored beforehand.
	 * 
	 * @param article
	 *            The article we have to find the stored data for
	 * @return The json object
	 */
	public synchronized JSONObject loadArticle(Article article) {
		// Reads ".article<id>": an int segment count, then that many writeUTF strings, joined in
		// order. Returns null if the file is missing, unreadable or not valid JSON.
		JSONObject result = null;
		DataInputStream dis = null;
		FileInputStream fis = null;
		try {
			File f = new File(directory, ".article" + article.getId());
			if (f != null && f.exists()) {
				fis = new FileInputStream(f);
				dis = new DataInputStream(fis);
				String data = "";
				int segmentLength = dis.readInt();
				for (int i = 0; i < segmentLength; i++) {
					String segment = dis.readUTF();
					data += segment;
				}
				result = new JSONObject(data);
			}
		} catch (Throwable t) {
		} finally {
			try {
				fis.close();
				dis.close();
			} catch (Throwable t) {
			}
		}
		return result;
	}

	/**
	 * Sends an event to all registered listeners.
	 * 
	 * @param article
	 *            Article who created the event
	 * @param newState
	 *            The new state of the article
	 */
	public void dispatchArticleEvent(Article article, LoadState newState) {
		// Each live listener gets exactly one callback, the one matching newState.
		Iterator<ArticleListener> i = articleListeners.keySet().iterator();
		while (i.hasNext()) {
			ArticleListener l = i.next();
			if (l != null) {
				switch (newState) {
				case Finished:
					l.onFinished(article);
					break;
				case Failed:
					l.onFailed(article);
					break;
				case Success:
					l.onSuccess(article);
					break;
				case Started:
					l.onStarted(article);
					break;
				case RelatedStarted:
					l.onRelatedStarted(article);
					break;
				case RelatedFinished:
					l.onRelatedFinished(article);
					break;
				}
			}
		}
	}

	/**
	 * Stores the article on the device storage. All previous stored data for the same article will be overwritten.
	 * 
	 * @param article
	 *            The article who defines the id and the html data
	 */
	public synchronized void saveArticle(Article article) {
		DataOutputStream dos = null;
		FileOutputStream fos = null;

		try {
			File f = new File(directory, ".article" + article.getId());
			if (f != null) {
				fos = new FileOutputStream(f, false);
				dos = new DataOutputStream(fos);

				String articleDataString = article.toJson().toString();
				// writeUTF is limited to 65535 bytes and a char takes up to three bytes, so the data is
				// written in segments that always fit
				int segmentSize = 65535 / 3;
				int segments = 1;
				if (articleDataString.length() >= segmentSize) {
					segments = (int) (articleDataString.length() / segmentSize) + 1;
				}
				dos.writeInt(segments);
				for (int i = 0; i < segments; i++) {
					int start = i * segmentSize;
					int end = (i + 1) * segmentSize;
					if (end > articleDataString.length()) {
						end = articleDataString.length();
					}
					String segment = articleDataString.substring(start, end);
					dos.writeUTF(segment);
				}
			}
		} catch (Throwable t) {
		} finally {
			try {
				fos.close();
				dos.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Returns the related articles a user stored beforehand.
	 * 
	 * @param article
	 *            The article we have to find the stored data for
	 * @return The json array object
	 */
	public JSONArray loadRelatedArticles(Article article) {
		// Same segment layout as loadArticle, read from ".related_article<id>"; null if missing or
		// unparsable.
		JSONArray result = null;
		DataInputStream dis = null;
		FileInputStream fis = null;
		try {
			File f = new File(directory, ".related_article" + article.getId());
			if (f != null && f.exists()) {
				fis = new FileInputStream(f);
				dis = new DataInputStream(fis);
				String data = "";
				int segmentLength = dis.readInt();
				for (int i = 0; i < segmentLength; i++) {
					String segment = dis.readUTF();
					data += segment;
				}
				result = new JSONArray(data);
			}
		} catch (Throwable t) {
		} finally {
			try {
				fis.close();
				dis.close();
			} catch (Throwable t) {
			}
		}
		return result;
	}

	/**
	 * Stores the related articles on the device storage. All previous stored data for the same article will be overwritten.
	 * 
	 * @param article
	 *            The article who defines the id
	 * @param related
	 *            The json array for the related articles
	 */
	public void saveRelatedArticles(Article article, JSONArray related) {
		// Uses the same segmentation as saveArticle, so loadRelatedArticles can read it back.
		DataOutputStream dos = null;
		FileOutputStream fos = null;

		try {
			File f = new File(directory, ".related_article" + article.getId());
			if (f != null) {
				fos = new FileOutputStream(f, false);
				dos = new DataOutputStream(fos);

				String articleDataString = related.toString();
				int segmentSize = 65535 / 3;
				int segments = 1;
				if (articleDataString.length() >= segmentSize) {
					segments = (int) (articleDataString.length() / segmentSize) + 1;
				}
				dos.writeInt(segments);
				for (int i = 0; i < segments; i++) {
					int start = i * segmentSize;
					int end = (i + 1) * segmentSize;
					if (end > articleDataString.length()) {
						end = articleDataString.length();
					}
					String segment = articleDataString.substring(start, end);
					dos.writeUTF(segment);
				}
			}
		} catch (Throwable t) {
		} finally {
			try {
				fos.close();
				dos.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Cleanup all stored articles, but do not delete the favorite articles or articles still listed in a channel
	 */
	public synchronized void cleanupArticleFiles() {
		if (directory != null) {
			File[] files = directory.listFiles();
			if (files != null && files.length > 0) {
				List<NewsChannel> channels = ABApp.getInstance().getNewsFeed().getChannels();
				for (File f : files) {
					if (!f.getName().equalsIgnoreCase(".favorites")) {
						String prefix = f.getName().startsWith(".related_article") ? ".related_article" : ".article";
						if (f.getName().startsWith(prefix)) {
							try {
								int articleId = Integer.parseInt(f.getName().substring(prefix.length()));
								if (!containsArticle(articleId, channels) && !favoriteIds.contains(Integer.valueOf(articleId))) {
									f.delete();
								}
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds an ArticleListener (weak link) to watch for changes.
	 * 
	 * @param articleListener
	 *            The listener which gets notified about article events
	 */
	public void addArticleListener(ArticleListener articleListener) {
		// The contains check keeps an already registered listener from being added twice.
		if (!articleListeners.containsKey(articleListener)) {
			articleListeners.put(articleListener, null);
		}
	}

	/**
	 * Removes an ArticleListener from listening to changes.
	 * 
	 * @param articleLoadListener
	 *            The listener which should not be notified anymore
	 */
	public void removeArticleListener(ArticleListener articleLoadListener) {
		if (articleListeners.containsKey(articleLoadListener)) {
			articleListeners.remove(articleLoadListener);
		}
	}

	/**
	 * Adds a link (weak link) to track favorite changes
	 * 
	 * @param refreshable
	 *            The refreshable item which gets notified about favorite changes
	 */
	public void addFavoritesListener(Refreshable refreshable) {
		if (!favoritesListeners.containsKey(refreshable)) {
			favoritesListeners.put(refreshable, null);
		}
	}

	/**
	 * Removes a link from tracking favorite changes
	 * 
	 * @param refreshable
	 *            The refreshable item which should not be notified about favorite changes anymore
	 */
	public void removeFavoritesListener(Refreshable refreshable) {
		if (favoritesListeners.containsKey(refreshable)) {
			favoritesListeners.remove(refreshable);
		}
	}

	/**
	 * Returns true if the article is marked as a favorite, false otherwise.
	 * 
	 * @param article
	 *            The article to look for, skip query and return false if the article is null
	 * @return The favorite state for the article
	 */
	public boolean isFavorite(Article article) {
		return article != null && favoriteIds.contains(Integer.valueOf(article.getId()));
	}

	/**
	 * Removes a batch, then saves and notifies at most once. remove runs only for ids present, so
	 * it returns true, and updated ends true if any favorite was removed.
	 */
	public void removeFavorites(List<Article> favorites) {
		if (favorites != null) {
			boolean updated = false;
			for (Article a : favorites) {
				if (isFavorite(a)) {
					updated = favoriteIds.remove(Integer.valueOf(a.getId()));
				}
			}
			if (updated == true) {
				// Save favorites
				saveFavorites();
				// Refresh favorites
				Iterator<Refreshable> ir = this.favoritesListeners.keySet().iterator();
				while (ir.hasNext()) {
					Refreshable r = ir.next();
					if (r != null) {
						r.refresh();
					}
				}
			}
		}
	}
}
