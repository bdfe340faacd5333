/*
 * Parses a catalog of page media from JSON whose keys are one-based page numbers. For each entry
 * it builds the typed MediaItem subclass named by media_type, and it caches the built list per
 * page.
 */
package com.obnomex.p4p.article;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaCatalog {

	/**
	 * Typed view of the raw AreaComparator, ordering items by ascending area.
	 */
	public static Comparator<MediaItem> SORT_BY_AREA = new AreaComparator();

	protected JSONObject json;
	protected File dir;
	protected HashMap<Integer, List<MediaItem>> cache = new HashMap<Integer, List<MediaItem>>();
	
	MediaCatalog() {
	}

	/**
	 * Returns null when the string is not a JSON object.
	 */
	public static MediaCatalog parse(String jsonStr, File dir) {
		MediaCatalog cat = new MediaCatalog();
		try {
			cat.json = new JSONObject(jsonStr);
			cat.dir = dir;
			return cat;
		} catch (JSONException e) {
		}
		return null;
	}
	
	public File getDir() {
		return dir;
	}
	
	/**
	 * Entries that fail to build are printed and skipped, and unknown media types are dropped
	 * without notice. The index passed to each item is its position in the array, counting skipped
	 * entries.
	 */
	public List<MediaItem> parseItems(JSONArray jsonArr, int pageIndex) {
		List<MediaItem> ret = null;
		try {
			ret = new ArrayList<MediaItem>(5);
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				String mediaType = jsonObj.getString("media_type");
                if (mediaType.equals("article_html")) {	//html文章
					ret.add(new ArticleHtmlMedia(this, jsonObj, i, pageIndex));
				} else if (mediaType.equals("video_embedded") || mediaType.equals("video") || mediaType.equals("youtube_video")) {
					//视频
					ret.add(new VideoMedia(this, jsonObj, i, pageIndex));
				} else if (mediaType.equals("video_embedded_auto") || mediaType.equals("video_auto")) {
					//视频（自动播放)
					ret.add(new VideoMedia(this, jsonObj, i, pageIndex, true));
				} else if (mediaType.equals("html5")) {
					ret.add(new HtmlMedia(this, jsonObj, i, pageIndex));
                } else if (mediaType.equals("url") || mediaType.equals("marketing_url")) {	//超链接、跳转url
					ret.add(new LinkMedia(this, jsonObj, i, pageIndex));
				} else if (mediaType.equals("pdf_page")) {	//jumplink
					ret.add(new PageLinkMedia(this, jsonObj, i, pageIndex));
				} else if (mediaType.equals("article_json")) {
					ret.add(new ArticleJsonMedia(this, jsonObj, i, pageIndex));
                } else if (mediaType.equals("black_box")) {
					ret.add(new BlackBoxMedia(this, jsonObj, i, pageIndex));
                } else if (mediaType.equals("photo")) {
					ret.add(new FileMedia(this, jsonObj, i, pageIndex));
                } else if(mediaType.equals("gallery")) {
                    ret.add(new GalleryMedia(this, jsonObj, i, pageIndex));
                } else if(mediaType.equals("gallery_embedded")) { //图片幻灯片
                    ret.add(new GalleryEmbeddedMedia(this, jsonObj, i, pageIndex));
				} else if(mediaType.equals("brightcove")) {
					ret.add(new SourceMedia(this, jsonObj, i, pageIndex));
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable th) {
			// A failure outside a single entry, such as a null array, makes the whole result null.
			ret = null;
		}
		return ret;
	}
	
	public JSONArray getItemsArray(int pageIndex) {
		JSONArray jsonArr = null;
		try {
			// Page indexes are zero-based, so page 0 reads key "1". A missing key yields an empty
			// array instead of an error.
			jsonArr = json.getJSONArray(Integer.toString(pageIndex+1));
		} catch (JSONException e) {
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}
	/**
	 * 根据当前页码提取多媒体
	 */
	public List<MediaItem> getItems(int pageIndex) {
		// Lists are cached by page index. A missing key, an empty array or a failed parse returns
		// null and is not cached, so it is retried on each call.
		List<MediaItem> ret = cache.get(pageIndex);
		if (ret == null) {
			try {
				JSONArray jsonArr = json.getJSONArray(Integer.toString(pageIndex+1));
				if (jsonArr.length() == 0) {
					ret = null;
				} else {
					ret = parseItems(jsonArr, pageIndex);
					if (ret != null) {
						cache.put(pageIndex, ret);
					}
				}
			} catch (JSONException e) {
				ret = null;
			}
		}
		return ret;
	}
}
