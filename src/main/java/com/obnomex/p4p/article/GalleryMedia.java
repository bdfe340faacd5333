/*
 * Resolves a gallery entry into parallel arrays: files under the catalog directory, plus optional
 * titles and descriptions looked up in the properties object by each file name.
 */
package com.obnomex.p4p.article;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryMedia extends MediaItem {

	final MediaCatalog owner;
	
	protected File[] files;
	protected String[] titles;
	protected String[] descriptions;
	
	public GalleryMedia(MediaCatalog owner,JSONObject mediaObj, int index, int pageIndex) throws JSONException {
		super(owner, mediaObj, index, pageIndex);
		
		this.owner = owner;
		
		//添加文件路径
		if(this.mediaSources!=null) {
			files = new File[this.mediaSources.length];
			titles = new String[this.mediaSources.length];
			descriptions = new String[this.mediaSources.length];
			for(int i=0; i<this.mediaSources.length; i++) {
				files[i] = new File(owner.dir, this.mediaSources[i]);
				if(this.properties!=null) {
					// A file with no properties entry keeps a null title and description at its
					// index, so the three arrays match in length.
					JSONObject propertyObj = this.properties.optJSONObject(this.mediaSources[i]);
					if(propertyObj!=null) {
						titles[i] = propertyObj.optString("title", null);
						descriptions[i] = propertyObj.optString("description", null);
					}
				}
			}
		} else if(this.mediaSource!=null) {
			files = new File[1];
			titles = new String[1];
			descriptions = new String[1];
			files[0] = new File(owner.dir, this.mediaSource);
			if(this.properties!=null) {
				JSONObject propertyObj = this.properties.optJSONObject(mediaSource);
				if(propertyObj!=null) {
					titles[0] = propertyObj.optString("title", null);
					descriptions[0] = propertyObj.optString("description", null);
				}
			}
		}
	}
	
	public File[] getFiles() {
		return files;
	}

	public String[] getTitles() {
		return titles;
	}

	public String[] getDescriptions() {
		return descriptions;
	}
	
}
