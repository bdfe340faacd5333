/*
 * Process-wide holder for media icons and a shared background bitmap, plus a static loader for an
 * article's media catalog. init must run first, or getInstance returns null; init sets the media
 * directory and an icons directory beside it. Icons are read from icons.json on the first getIcon
 * call and split into two maps keyed by media type.
 */
package com.obnomex.p4p.article;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnomex.p4p.App;
import com.obnomex.util.FileUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;

public class IconCache {
	private static IconCache instance = null;

	private File mediaDir, iconsDir;
	private Bitmap background;
	private HashMap<String, MediaIcon> standardIcons = null, retinaIcons = null;
	
	public static IconCache getInstance() {
		return instance;
	}
	
	public static void init(File mediaDir) {
		instance = new IconCache();
		instance.mediaDir = mediaDir;
		instance.iconsDir = new File(mediaDir.getParentFile(), "icons");
	}
	
	/**
	 * When readFile gives null the catalog is parsed from an empty object; any thrown error leaves
	 * the result null.
	 */
	public static MediaCatalog loadMedia(File articeDir) {
		File mediaJSON = new File(articeDir, "media.json");
		MediaCatalog mediaCatalog = null;
		try {
			String strJSON = FileUtil.readFile(mediaJSON);
			if (strJSON == null)
				strJSON = "{}";
			mediaCatalog = MediaCatalog.parse(strJSON, articeDir);
		} catch (Throwable t) { }
		return mediaCatalog;
	}
	
	/**
	 * Decoded only once, so later calls return the first bitmap even when they pass another
	 * resource id.
	 */
	public Bitmap loadBackground(int bmpResId) {
		if (background == null)
			background = BitmapFactory.decodeResource(App.getInstance().getResources(), bmpResId);
		return background;
	}
	
	public MediaIcon getIcon(String iconType, boolean isRetina) {
		try {
			// Both maps are assigned before reading, so a failed read leaves them as filled so far
			// and they are never reloaded. A later entry with the same media type replaces an
			// earlier one.
			if (standardIcons == null || retinaIcons == null) {
				standardIcons = new HashMap<String, MediaIcon>();
				retinaIcons = new HashMap<String, MediaIcon>();
				String strJSONs = FileUtil.readFile(new File(getIconsDir(), "icons.json"));
				JSONArray jsons = new JSONArray(strJSONs);
				for (int i = 0; i < jsons.length(); i++) {
					MediaIcon icon = new MediaIcon(jsons.getJSONObject(i), getIconsDir());
					if (icon.getResolution() == IconResolution.RETINA)
						retinaIcons.put(icon.getMediaType(), icon);
					else
						standardIcons.put(icon.getMediaType(), icon);
				}
			}
			if (isRetina)
				return retinaIcons.get(iconType);
			else
				return standardIcons.get(iconType);
		} catch (Throwable t) {
			return null;
		}
	}
	
	public File getIconsDir() {
		return iconsDir;
	}
}
