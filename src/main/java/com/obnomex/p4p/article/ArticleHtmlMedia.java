package com.obnomex.p4p.article;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页文章
 *
 */
public class ArticleHtmlMedia extends MediaItem {

	final MediaCatalog owner;
	
	protected ArticleHtmlMedia(MediaCatalog owner,JSONObject mediaObj, int index, int pageIndex) throws JSONException {
		super(owner, mediaObj, index, pageIndex);

		this.owner = owner;
		
		if(!this.mediaType.equalsIgnoreCase("article_html")) {
			throw new JSONException("Bad media type!");
		} else {
			// Each name is sorted by substring, with "big" tested before "small". A later name of
			// the same kind overwrites an earlier one, and a kind with no name leaves its file and
			// URL null.
			JSONArray jsonArr = new JSONArray(this.mediaSource);
			
			for(int i=0; i<jsonArr.length(); i++) {
				String name = jsonArr.getString(i);
				
				//添加文件路径
				if(name.contains("big")) {
					this.bigFile = new File(owner.dir, name);
					this.bigUrl = "file://" + this.bigFile.getAbsolutePath();
				} else if(name.contains("small")) {
					this.smallFile = new File(owner.dir, name);
					this.smallUrl = "file://" + this.smallFile.getAbsolutePath();
				} else {
					this.defaultFile = new File(owner.dir, name);
					this.defaultUrl = "file://" + this.defaultFile.getAbsolutePath();
				}
			}
		}
	}
	
	protected File smallFile;
	protected File bigFile;
	protected File defaultFile;
	
	protected String smallUrl;
	protected String bigUrl;
	protected String defaultUrl;

	@Override
	public String getMediaSource() {
		return this.defaultUrl;
	}
	
	public String getSmallUrl() {
		return this.smallUrl;
	}
	
	public String getDefaultUrl() {
		return this.defaultUrl;
	}
	
	public String getBigUrl() {
		return this.bigUrl;
	}
	
}
