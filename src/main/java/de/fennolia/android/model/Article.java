/*
 * Holds one article, built from an embedded JSON summary and merged with any full copy kept by the
 * article cache, and turns it into display parts. Construction applies the summary, then the
 * cached full JSON, and marks the article stale so that load() fetches a fresh copy through
 * ArticleLoadTask, which applies it and saves it back. Related articles come from a separate URL
 * through RelatedArticlesTask and are rebuilt from the cache. The package-visible flags are
 * written by those tasks, and loadTasks is guarded by synchronizing on the article.
 */
package de.fennolia.android.model;

import de.fennolia.android.ABApp;
import de.fennolia.android.list.HtmlEntityDecoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article {

	private int id;
	private String title;
	private String headline;
	private String introText;
	private String text;
	/**
	 * Source of the full article JSON that ArticleLoadTask fetches.
	 */
	String url;
	private String linkUrl;
	private String linkText;
	/**
	 * Holds the imageUrl value from JSON; getImageUrl returns it and toJson writes it back as
	 * imageUrl.
	 */
	private String ivwCode;
	private String ivwCodeValue;
	private String mediumImageUrl;
	private String largeImageUrl;
	private Date date;
	private List<Gallery> galleries;
	/**
	 * Cleared on every successful applyJson and on invalidate, and refilled only by
	 * loadRelatedArticles.
	 */
	private List<Article> relatedArticles = new ArrayList<Article>();
	String relatedObjectsUrl;
	/**
	 * Set once full article JSON has been applied, from the cache or from a fetch; load() uses it
	 * to decide whether it can skip fetching.
	 */
	boolean fromCache;
	boolean loading;
	boolean needsRefresh;
	boolean relatedLoading;
	
	/**
	 * Tasks started by load() and not yet done; each task removes itself when it completes or is
	 * cancelled.
	 */
	List<ArticleLoadTask> loadTasks = new ArrayList<ArticleLoadTask>();
	
	public Article(JSONObject data) throws JSONException {
		this(data, true);
	}
	
	public Article(JSONObject data, boolean cacheEmbedded) throws JSONException {
		// The id must be set before applyJson, which ignores JSON whose id differs, and before the
		// cache lookup is made with this article.
		this.id = data.getInt("id");
		this.applyJson(data, true);
		JSONObject artJson = ABApp.getInstance().getArticleCache().loadArticle(this);
		if (artJson != null) {
			// Cached JSON is applied as full article data; if its id does not match, fromCache
			// stays false.
			if (this.applyJson(artJson, false)) {
				this.fromCache = true;
				// Reapplying in summary mode sets text back to null and lets the embedded fields
				// win over the cached ones.
				if (cacheEmbedded) {
					// we have a successful preload. override any data from embedded object
					this.applyJson(data, true);
				}
			}
		}
		loading = false;
		// The article is always stale after construction, so the first load() fetches even when a
		// cached copy exists.
		needsRefresh = true;
	}
	
	/**
	 * Merges JSON into the fields and returns true, or returns false with nothing changed when the
	 * id differs. Only non-empty strings overwrite, so absent keys keep their old values.
	 * overwriteIfFullArt true reads the summary shape, where text is the teaser and the full text
	 * is cleared; false reads the full shape with introText, text and linkUrl.
	 */
	final boolean applyJson(JSONObject data, boolean overwriteIfFullArt) throws JSONException {
		boolean applied = false;
		
		int newId = data.getInt("id");
		if (this.id == newId) {
			if (data.optString("title", "").length() > 0) {
				this.title  = HtmlEntityDecoder.decodeHtmlEntities(data.getString("title"));
			}
			if (data.optString("headline", "").length() > 0) {
				this.headline  = HtmlEntityDecoder.decodeHtmlEntities(data.getString("headline"));
			}
			
			if (overwriteIfFullArt) {
				if (data.optString("text", "").length() > 0) {
					this.introText  = HtmlEntityDecoder.decodeHtmlEntities(data.getString("text"));
				}
				this.text = null;
			} else {
				if (data.optString("introText", "").length() > 0) {
					this.introText  = HtmlEntityDecoder.decodeHtmlEntities(data.getString("introText"));
				}
				if (data.optString("text", "").length() > 0) {
					this.text = HtmlEntityDecoder.decodeHtmlEntities(data.getString("text"));
				}
			}
			
			if (overwriteIfFullArt) {
				if (data.optString("url", "").length() > 0) {
					this.url  = data.getString("url");
				}
			} else {
				if (data.optString("linkUrl", "").length() > 0) {
					if (data.getString("linkUrl").startsWith("http://")) {
						this.linkUrl  = data.getString("linkUrl");
					} else {
						this.linkUrl  = "http://magazine.example" + data.getString("linkUrl");
					}
					if (data.optString("url", "").length() > 0) {
						this.url  = data.getString("url");
					}
				} else {
					// Without a linkUrl, url becomes linkUrl by the same rule, and the url field
					// itself stays unchanged.
					if (data.optString("url", "").length() > 0) {
						if (data.getString("url").startsWith("http://")) {
							this.linkUrl  = data.getString("url");
						} else {
							this.linkUrl  = "http://magazine.example" + data.getString("url");
						}
					}
				}
			}
			
			if (data.optString("linkText", "").length() > 0) {
				this.linkText  = HtmlEntityDecoder.decodeHtmlEntities(data.getString("linkText"));
			}
			if (data.optString("imageUrl", "").length() > 0) {
				// In full mode an image URL that is already set wins, so the summary's image is
				// kept.
				if (overwriteIfFullArt || this.ivwCode == null || this.ivwCode.length() == 0) {
					this.ivwCode  = data.getString("imageUrl");
				}
			}
			if (data.optString("mediumImageUrl", "").length() > 0) {
				this.mediumImageUrl = data.getString("mediumImageUrl");
			}
			if (data.optString("largeImageUrl", "").length() > 0) {
				this.largeImageUrl = data.getString("largeImageUrl");
			}
			if (data.optString("ivwCode", "").length() > 0) {
				this.ivwCodeValue  = data.getString("ivwCode");
			}
			
			if (data.optString("date", "").length() > 0) {
				String dateString = data.getString("date");
				// Minute precision is tried first, then seconds; parse stops at the end of the
				// pattern, so the first pattern also accepts strings that carry seconds.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					this.date = sdf.parse(dateString);
				} catch (ParseException e) {
					// parsing errors handled later
				}
				if (this.date == null) {
					sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
					try {
						this.date = sdf.parse(dateString);
					} catch (ParseException e) {
						// parsing errors handled later
					}
				}
			}
			// With no parsable date the article falls back to the current time, so date is never
			// null after a successful apply.
			if (this.date == null) {
				this.date = new Date();
			}
			// Galleries are rebuilt from scratch on each apply: entries become a VideoGallery when
			// VideoGallery.isVideo says so, and a single video object is appended last.
			List<Gallery> tmpGaleries = new ArrayList<Gallery>();
			if (data.has("galleries")) {
				JSONArray items = data.getJSONArray("galleries");
				for (int i = 0; i < items.length(); i++) {
					JSONObject galJson = items.getJSONObject(i);
					if (VideoGallery.isVideo(galJson)) {
						tmpGaleries.add(new VideoGallery(galJson, this));
					} else {
						tmpGaleries.add(new Gallery(galJson, this));
					}
				}
			}
			if (data.has("video")) {
				JSONObject galJson = data.getJSONObject("video");
				tmpGaleries.add(new VideoGallery(galJson, this));
			}
			this.galleries = tmpGaleries;
			if (data.optString("relatedObjectsUrl", "").length() > 0) {
				this.relatedObjectsUrl  = data.getString("relatedObjectsUrl");
			}
			
			// clear cached related articles from previous data set
			relatedArticles.clear();
			
			applied = true;
		}
		return applied; 
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public String getHeadline() {
		return this.headline;
	}

	public String getText() {
		return this.text;
	}

	public Date getDate() {
		return this.date;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Article) {
			Article other = (Article) o;
			return this.getId() == other.getId();
		}
		return false;
	}

	public List<Gallery> getGalleries() {
		return this.galleries;
	}
	
	public List<Article> getRelatedArticles() {
		return relatedArticles;
	}

	public String getImageUrl() {
		return this.ivwCode;
	}
	
	public String getMediumImageUrl() {
		return this.mediumImageUrl;
	}
	
	public String getLargeImageUrl() {
		return this.largeImageUrl;
	}
	
	public String getIvwCode() {
		// An absent or empty ivwCode yields the fixed string unknown-c.
		return ivwCodeValue != null && ivwCodeValue.length() > 0 ? ivwCodeValue : "unknown-c";
	}
	
	public boolean hasVideo() {
		if (this.galleries == null || this.galleries.size() <= 0) {
			return false;
		}

		for (Gallery articleGallery : this.galleries) {
			if (articleGallery instanceof VideoGallery) {
				return true;
			}
		}

		return false;
	}
	
	public boolean hasImageGallery() {
		if (this.galleries == null || this.galleries.size() <= 0) {
			return false;
		}

		for (Gallery articleGallery : this.galleries) {
			if (!(articleGallery instanceof VideoGallery)) {
				return true;
			}
		}

		return false;
	}

	public boolean isLoading() {
		return loading;
	}
	
	public boolean isStale() {
		return needsRefresh;
	}
	
	public boolean isFromCache() {
		return fromCache;
	}

	/**
	 * Marks the article to be fetched on the next load() and drops its related articles.
	 */
	public void invalidate() {
		this.needsRefresh = true;
		this.relatedArticles.clear();
	}
	
	/**
	 * Does nothing when full data is present and fresh, or when the loading flag shows a task is
	 * running. Otherwise it starts a new ArticleLoadTask, whose onPreExecute sets loading.
	 */
	public void load() {
		if (!this.needsRefresh && this.fromCache) {
			// fully loaded
			return;
		}
		if (this.loading) {
			// loading in progress
		} else {
			// start loading
			ArticleLoadTask asyncTask = new ArticleLoadTask(this);
			// The task is registered under the article lock so that cancelLoading can reach it.
			synchronized (this) {
				this.loadTasks.add(asyncTask);
			}
			asyncTask.execute();
		}
	}
	
	/**
	 * Cancelled tasks skip onPostExecute, so they dispatch no Success or Failed event, only Finished.
	 */
	public void cancelLoading() {
		synchronized (this) {
			for (ArticleLoadTask task : this.loadTasks) {
				// cancel(true) may interrupt the background fetch; the list is cleared here, so
				// each task's own removal later finds nothing.
				task.cancel(true);
			}
			this.loadTasks.clear();
		}
	}
	
	/**
	 * Returns display parts in order: first an HTML header string with date, headline, title and
	 * introText, then body text strings alternating with Gallery objects wherever inline gallery
	 * tags matched. Callers must check each element's type.
	 */
	public List<Object> toHtml() {
		List<Object> result = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();
		sb.append("<div>");
		if (this.date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			sb.append("<div align=\"right\">").append(sdf.format(this.date)).append("</div>");
		}
		if (this.headline != null) {
			sb.append("<div><font size=\"20px\">").append(this.headline).append("</font></div>");
		}
		if (this.title != null) {
			sb.append("<div><font size=\"25px\"><b>").append(this.title).append("</b></font></div>");
		}
		if (this.introText != null) {
			sb.append("<div><b>").append(this.introText).append("</b></div>");
		}
		
		sb.append("</div>");
		result.add(sb.toString().trim());
		
		sb = new StringBuilder();
		if (this.text != null) {
			// Each match includes the whitespace around it. The digits in the match are the
			// gallery id, which is searched for from galleries index 1 onward; a tag with no
			// matching gallery stays in the text.
			Pattern p = Pattern.compile("\\s*<aubi:inline_gallery\\s+id=\\\"\\d+\\\"\\s+\\/>\\s*", Pattern.MULTILINE);
			Matcher m = p.matcher(this.text);
			int startIndex = 0;
			while (m.find()) {
				String tag = m.group(0);
				Pattern p1 = Pattern.compile("\\d+", Pattern.MULTILINE);
				Matcher m1 = p1.matcher(tag);
				if (m1.find()) {
					String id = m1.group(0);
					if (this.galleries != null) {
						try {
							int intId = Integer.parseInt(id);
							loop:
							for (int i = 1; i < galleries.size(); i++) {
								Gallery gallery = galleries.get(i);
								if (intId == gallery.getId()) {
									// Example: text A, then a tag for id 7, then B, with gallery 7
									// found, adds A and the gallery and moves startIndex past the
									// tag, which leaves B for the remainder step.
									int tagIndex = this.text.indexOf(tag, startIndex);
									sb.append(this.text.substring(startIndex, tagIndex));
									result.add(sb.toString().trim());
									result.add(gallery);
									startIndex = tagIndex + tag.length();
									sb = new StringBuilder();
									break loop;
								}
							}
						} catch (NumberFormatException e) {
						}
					}
				}
			}
			// startIndex 0 means no tag was replaced, so the whole text is one part; otherwise
			// only a non-empty remainder is added.
			if (startIndex == 0) {
				result.add(sb.append(this.text).toString().trim());
			} else if (startIndex < this.text.length()) {
				result.add(sb.append(this.text.substring(startIndex)).toString().trim());
			}
		} else {
			// Null text still yields one empty string part.
			result.add(sb.toString().trim());
		}
		return result;
	}

	/**
	 * Rebuilds relatedArticles from the cached JSON array, passing each entry through the Article
	 * constructor so it is merged with its own cached copy. A JSON error stops the loop and keeps
	 * the entries built so far.
	 */
	public void loadRelatedArticles() {
		this.relatedArticles.clear();
		try {
			JSONArray relArticles = ABApp.getInstance().getArticleCache().loadRelatedArticles(this);
			if (relArticles != null) {
				for (int i = 0; i < relArticles.length(); i++) {
					JSONObject jsonObject = relArticles.getJSONObject(i);
					Article a = new Article(jsonObject);
					this.relatedArticles.add(a);
				}
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Does nothing while a related fetch is running or when there is no related URL.
	 */
	public void fetchRelatedAsync() {
		if (this.relatedLoading) {
			return;
		}
		
		if (this.relatedObjectsUrl != null && this.relatedObjectsUrl.length() > 0) {
			new RelatedArticlesTask(this).execute();
		}
	}

	/**
	 * Writes the fields under the keys that applyJson reads in full mode, with nulls written as
	 * empty strings; the date keeps only minute precision. Returns null if any put fails.
	 */
	public JSONObject toJson() {
		JSONObject json;
		try {
			json = new JSONObject();

			JSONArray galleryItems = new JSONArray();
			if (this.galleries != null) {
				for (Gallery gallery : this.galleries) {
					galleryItems.put(gallery.toJson());
				}
			}
			String dateStr = null;
			if (this.date != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				dateStr = sdf.format(this.date);
			}

			json.put("id", this.id);
			json.put("title", this.title != null ? this.title : "");
			json.put("headline", this.headline != null ? this.headline : "");
			json.put("introText", this.introText != null ? this.introText : "");
			json.put("text", this.text != null ? this.text : "");
			json.put("url", this.url != null ? this.url : "");
			json.put("linkUrl", this.linkUrl != null ? this.linkUrl : "");
			json.put("linkText", this.linkText != null ? this.linkText : "");
			json.put("imageUrl", this.ivwCode != null ? this.ivwCode : "");
			json.put("mediumImageUrl", this.mediumImageUrl != null ? this.mediumImageUrl : "");
			json.put("largeImageUrl", this.largeImageUrl != null ? this.largeImageUrl : "");
			json.put("date", dateStr != null ? dateStr : "");
			json.put("ivwCode", this.ivwCodeValue != null ? this.ivwCodeValue : "");
			json.put("relatedObjectsUrl", this.relatedObjectsUrl != null ? this.relatedObjectsUrl : "");
			json.put("galleries", galleryItems);

		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
}
