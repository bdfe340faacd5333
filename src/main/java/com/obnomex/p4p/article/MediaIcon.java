/*
 * Describes one overlay icon from an icons.json entry: the media type it marks, its resolution,
 * where it sits in a media rectangle and which image file it uses. The constructor does all
 * parsing, while the bitmap is decoded lazily on the first loadBitmap or draw and kept afterwards.
 * draw places that bitmap inside the given rectangle according to the position.
 */
package com.obnomex.p4p.article;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaIcon {
	private String mediaType;
	private IconResolution resolution;
	private IconPosition position;
	private File iconFile;
	private Bitmap bitmap;
	
	public MediaIcon(JSONObject json, File iconsDir) throws JSONException {
		mediaType = json.getString("media_type");
		
		String strRes = "Standard";
		if (json.has("resolution")) {
			strRes = json.getString("resolution");
		}
		// Resolution matching ignores case; anything other than Retina, including a missing key,
		// becomes STANDARD.
		if ("Retina".equalsIgnoreCase(strRes)) {
			resolution = IconResolution.RETINA;
		} else {
			resolution = IconResolution.STANDARD;
		}
		
		String strPos = "center";
		if (json.has("position"))
			strPos = json.getString("position");
		
		// Position names are matched exactly, so Top-Left or any unknown value falls back to
		// CENTER.
		if (strPos.equals("center"))
			position = IconPosition.CENTER;
		else if (strPos.equals("top-left"))
			position = IconPosition.TOP_LEFT;
		else if (strPos.equals("top-right"))
			position = IconPosition.TOP_RIGHT;
		else if (strPos.equals("bottom-left"))
			position = IconPosition.BOTTOM_LEFT;
		else if (strPos.equals("bottom-right"))
			position = IconPosition.BOTTOM_RIGHT;
		else
			position = IconPosition.CENTER;
		
		String iconFileName = null;
		if (json.has("icon")) {
			iconFileName = json.getString("icon");
		}
		
		// Without an icon key the file stays null, loadBitmap returns null and draw returns false.
		iconFile = (iconFileName==null?null:new File(iconsDir, iconFileName));
	}
	
	public IconResolution getResolution() {
		return resolution;
	}
	
	public boolean draw(Canvas canvas, RectF mediaRect) {
		Bitmap bm = loadBitmap();
		if (bm == null)
			return false;
		int bw = bm.getWidth();
		int bh = bm.getHeight();
		
		switch (position) {
		case CENTER:
			// Centering uses integer halves of the bitmap size, so a bitmap 21 pixels wide is
			// shifted by 10.
			canvas.drawBitmap(bm, mediaRect.left + mediaRect.width() / 2 - bw / 2, mediaRect.top + mediaRect.height() / 2 - bh / 2, null);
			break;
		case TOP_LEFT:
			canvas.drawBitmap(bm, mediaRect.left, mediaRect.top, null);
			break;
		case TOP_RIGHT:
			canvas.drawBitmap(bm, mediaRect.left + mediaRect.width() - bw, mediaRect.top, null);
			break;
		case BOTTOM_LEFT:
			canvas.drawBitmap(bm, mediaRect.left, mediaRect.top + mediaRect.height() - bh, null);
			break;
		case BOTTOM_RIGHT:
			canvas.drawBitmap(bm, mediaRect.left + mediaRect.width() - bw, mediaRect.top + mediaRect.height() - bh, null);
			break;
		}
		
		return true;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	public Bitmap loadBitmap() {
		// A failed decode leaves bitmap null, so the next call tries again. Retina icons are
		// tagged with twice the input density of standard ones.
		if (bitmap == null && iconFile!= null)  {
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inDensity = (resolution==IconResolution.STANDARD)?132:264;
			bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), bfo);
		}
		return bitmap;
	}
}
