package de.fennolia.android.model;

import de.fennolia.android.ABApp;
import de.fennolia.android.list.HtmlEntityDecoder;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All information for an individual channel such as url, title, the parent channel and sub channels.
 */
public class NewsChannel {
	private String id;
	private String title;
	private String url;
	private String checksum;
	private String ivwCode;
	private boolean defaultChannel;
	/**
	 * The parent is held weakly so subchannels don't keep it alive. Once it is collected,
	 * getParent returns null and getPath stops there.
	 */
	private WeakReference<NewsChannel> parent;
	private List<NewsChannel> subchannels;
	private Date lastModified;
	boolean loading;
	/**
	 * Guarded by synchronized on the channel inside NewsChannel; ChannelLoadTask adds and removes
	 * entries.
	 */
	List<ChannelLoadTask> loadTasks = new ArrayList<ChannelLoadTask>();
	List<Article> articles;

	/**
	 * Create a new channel from a JSONObject and link it to a parent, if available.
	 * 
	 * @param data
	 *            The information to create the channel
	 * @param parent
	 *            The parent for this channel, can be null for the root channel.
	 */
	public NewsChannel(JSONObject data, NewsChannel parent) {
		if (parent != null) {
			this.parent = new WeakReference<NewsChannel>(parent);
		} else {
			this.parent = null;
		}
		subchannels = new ArrayList<NewsChannel>();
		articles = new ArrayList<Article>();
		// A JSON error is swallowed, keeping the fields parsed up to that point. Cached data is
		// then applied on top.
		try {
			updateFromJson(data);
		} catch (JSONException e) {
		}
		restoreFromCache();
		loading = false;
	}

	/**
	 * Update from JSON data, parse the title, url and all children for this NewsChannel.
	 * 
	 * @param data
	 *            The JSON information about this channel
	 * @throws JSONException
	 *             throws a JSONException if the JSON data cannot be read
	 */
	synchronized void updateFromJson(JSONObject data) throws JSONException {
		// The id is set once and never changed by later updates, so equals stays stable.
		if (id == null && data.optString("id", "").length() > 0) {
			id = data.getString("id");
		}
		// Each field is overwritten only when present and non-empty, so a partial update keeps
		// earlier values.
		if (data.optString("title", "").length() > 0) {
			title = HtmlEntityDecoder.decodeHtmlEntities(data.getString("title"));
		}
		if (data.optString("url", "").length() > 0) {
			url = data.getString("url");
		}
		if (data.optString("checksum", "").length() > 0) {
			checksum = data.getString("checksum");
		}
		// optInt gives -1 when the key is absent, leaving the flag unchanged. Any value above 0
		// means default, and 0 means not.
		if (data.optInt("isdefault", -1) > -1) {
			defaultChannel = (data.getInt("isdefault") > 0);
		}
		if (data.optString("ivwCode", "").length() > 0) {
			ivwCode = data.getString("ivwCode");
		}
		// When the key is present, subchannels are rebuilt from scratch. A non-array value leaves
		// the list empty.
		if (data.has("subchannels")) {
			subchannels.clear();
			JSONArray jarr = data.optJSONArray("subchannels");
			if (jarr != null) {
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jsonObject = jarr.getJSONObject(i);
					NewsChannel subchannel = new NewsChannel(jsonObject, this);
					subchannels.add(subchannel);
				}
			}
		}
		// Articles are replaced only when both "modified" and "articles" are present and the date
		// is strictly later than lastModified. An equal date keeps the current Article objects,
		// and an unparsable one leaves them untouched.
		if (data.optString("modified", "").length() > 0 && data.has("articles")) {
			String date = data.getString("modified");
			try {
				SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date modified = parseFormat.parse(date);
				if (lastModified == null || modified.after(lastModified)) {
					articles.clear();
					JSONArray jarr = data.optJSONArray("articles");
					if (jarr != null) {
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject jsonObject = jarr.getJSONObject(i);
							Article article = new Article(jsonObject);
							articles.add(article);
						}
					}
					lastModified = modified;
				}
			} catch (ParseException ignore) {
			}
		}
	}

	/**
	 * Try to load the channel information from cache
	 */
	final void restoreFromCache() {
		// final because the constructor calls it; an override would run before a subclass finished
		// initializing.
		try {
			JSONObject json = ABApp.getInstance().getNewsFeed().readChannelData(this);
			if (json != null) {
				updateFromJson(json);
			}
		} catch (JSONException ignore) {
		}
	}

	/**
	 * Returns the parent channel for this channel or null, if this is the root channel.
	 * 
	 * @return The parent for this channel.
	 */
	public NewsChannel getParent() {
		if (parent != null) {
			return parent.get();
		} else {
			return null;
		}
	}

	/**
	 * Load data of this channel. First, invalidates all articles and then starts loading the channel from the web service, unless it is already loading.
	 * 
	 * @param forceLoad
	 *            Not used
	 */
	public void load(boolean forceLoad) {
		// Articles are invalidated even when a load is already running. A new task starts only
		// while no load is in progress. A load's worker replaces the articles under this lock.
		synchronized (this) {
			for (Article a : articles) {
				a.invalidate();
			}
		}
		if (!loading) {
			ChannelLoadTask clt = new ChannelLoadTask(this);
			synchronized (this) {
				loadTasks.add(clt);
			}
			clt.execute(url);
		}
	}

	/**
	 * Returns all subchannels for this channel. The list can be empty but is never null.
	 * 
	 * @return A list with all subchannels, can be empty, but not null.
	 */
	public List<NewsChannel> getSubChannels() {
		return subchannels;
	}

	/**
	 * Returns the list with all articles. The list can be empty but is not null.
	 * 
	 * @return A list with all articles.
	 */
	public List<Article> getArticles() {
		return articles;
	}

	/**
	 * Returns the title of this channel.
	 * 
	 * @return The title of this channel.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the path for this channel, beginning with the root channel down to this channel. All parts are separated with "::".
	 * 
	 * @return The path. Example: Root::Individual::News
	 */
	public String getPath() {
		String result = getTitle();
		NewsChannel current = this;
		while (current.getParent() != null) {
			NewsChannel parent = current.getParent();
			result = parent.getTitle() + "::" + result;
			current = parent;
		}
		return result;
	}

	/**
	 * Overwrites the equals and returns true if the id of the object o is the same as the id of this NewsChannel, otherwise false.
	 */
	@Override
	public boolean equals(Object o) {
		// Only ids are compared; titles and articles don't matter.
		boolean result = false;
		if (o instanceof NewsChannel) {
			NewsChannel p = (NewsChannel) o;
			result = getId().equals(p.getId());
		}
		return result;
	}

	/**
	 * Returns the unique id of this channel.
	 * 
	 * @return The id for this channel.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns true if the channel is still loading data, otherwise false.
	 * 
	 * @return The state if the channel is loading or not.
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Returns true if this is the default channel for the app.
	 * 
	 * @return If this channel is default shown when starting the app.
	 */
	public boolean isDefault() {
		return defaultChannel;
	}

	/**
	 * Returns the ivw code for this channel. If the ivw code is not available, it will return 'unknown-i' as code.
	 * 
	 * @return The ivw code for this channel.
	 */
	public String getIvwCode() {
		return ivwCode != null && ivwCode.length() > 0 ? ivwCode : "unknown-i";
	}

	/**
	 * Cancels loading all async tasks of this channel.
	 */
	public void cancelLoading() {
		// Cancels this channel's tasks and article loads, then recurses into all subchannels.
		List<Article> articlesCopy;
		List<NewsChannel> subchannelsCopy;
		synchronized (this) {
			for (ChannelLoadTask lt : loadTasks) {
				lt.cancel(true);
			}
			loadTasks.clear();
			articlesCopy = new ArrayList<Article>(articles);
			subchannelsCopy = new ArrayList<NewsChannel>(subchannels);
		}
		for (Article a : articlesCopy) {
			a.cancelLoading();
		}
		for (NewsChannel p : subchannelsCopy) {
			p.cancelLoading();
		}
	}

	@Override
	public String toString() {
		return "NewsChannel id:" + id + ", title:" + title;
	}
}
