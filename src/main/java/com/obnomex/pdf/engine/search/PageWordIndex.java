/*
 * Reads one page's word list from a JSON file into a single lowercase search string, plus a
 * parallel array of word rectangles. Each word remembers where it starts in that string, so a
 * phrase found in the string can be mapped back to the rectangles it covers.
 */
package com.obnomex.pdf.engine.search;

import com.obnomex.pdf.engine.PdfTextRect;
import com.obnomex.util.FileUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageWordIndex {
	public StringBuilder text = new StringBuilder();
	
	public PdfTextRect[] words = null;
	
	public PageWordIndex() {
		
	}
	
	public static PageWordIndex load(File file) {
		PageWordIndex r = new PageWordIndex();		
		try {
			// load
			String json = FileUtil.readFile(file);
			
			// parse
			JSONObject data = new JSONObject(json);
			JSONArray words = data.getJSONArray("words");
			
			float pageWidth = (float)data.getDouble("pageWidth");
			float pageHeight = (float)data.getDouble("pageHeight");
									
			r.words = new PdfTextRect[words.length()];
			
			for (int i = 0; i < words.length(); i++) {
				JSONObject word = words.getJSONObject(i);
				String t = word.getString("t");
				// This word's offset in text; for the words "Hello" and "World", text becomes
				// "hello world " with offsets 0 and 6.
				int index = r.text.length();
				
				r.text.append(t.toLowerCase());
				r.text.append(' ');
				
				float x1 = Float.parseFloat(word.getString("x1"));
				float y1 = Float.parseFloat(word.getString("y1"));
				float x2 = Float.parseFloat(word.getString("x2"));
				float y2 = Float.parseFloat(word.getString("y2"));
				
				// Y values are flipped against the page height, and min/max keep top above bottom
				// whichever order y1 and y2 arrive in.
				r.words[i] = new PdfTextRect(t, index, pageWidth, pageHeight, x1, Math.min(pageHeight - y1, pageHeight - y2), x2, Math.max(pageHeight - y1, pageHeight - y2));
			}			
		}
		catch (Throwable ex) {
			// Any read or parse failure leaves an empty index, so searches on this page find
			// nothing.
			r.words = new PdfTextRect[0];
			r.text.setLength(0);
		}
		
		return r;
	}
}
