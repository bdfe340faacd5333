/*
 * Keeps text in a private SharedPreferences file with up to three entries per key: the text under
 * TEXT_key, a millisecond timestamp under DATE_key and an optional language under LANG_key.
 * Reading a key that has no TEXT_ entry first seeds it from the asset of the same name, dated at
 * the epoch. Any later date compared against a seeded key therefore reports an update. writeFile
 * and saveMessage overwrite the entries with newer content.
 */
package com.obnomex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class TextAssetStore {
	
	private Context context;
	private SharedPreferences prefs;
	
	private static final Date EPOCH = new Date(0);
	
	public TextAssetStore(Context context){
		this.context = context;
		prefs = this.context.getSharedPreferences("UpdateableTextAssetsStore", Context.MODE_PRIVATE);
	}
	
	/** Initialize a field **/
	public void updateFromAsset(String key){
		String tKey = "TEXT_" + key,
			   dKey = "DATE_" + key,
			   lKey = "LANG_" + key;
		// readAsset gives null for a missing asset, and putString with null acts as a removal, so
		// the TEXT_ entry stays absent and seeding repeats on the next read.
		String text = readAsset(key);
		Date date = EPOCH;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(tKey, text);
		editor.putLong(dKey, date.getTime());
		// Dropping the language makes shouldShow fall back to the caller's own language, so a
		// reseeded key is not shown for a language mismatch.
		editor.remove(lKey);
		editor.commit();
	}
	
	public void writeFile(String key, String text, Date date){
		String tKey = "TEXT_" + key,
			   dKey = "DATE_" + key;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(tKey, text);
		editor.putLong(dKey, date.getTime());
		editor.commit();
	}
	
	public void saveMessage(String key, String text, Date date, String lang){
		String tKey = "TEXT_" + key,
			   dKey = "DATE_" + key,
			   lKey = "LANG_" + key;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(tKey, text);
		editor.putLong(dKey, date.getTime());
		editor.putString(lKey, lang);
		editor.commit();
	}
	
	public boolean needsUpdate(String key, Date date){
		String tKey = "TEXT_" + key,
			   dKey = "DATE_" + key;
		if(!prefs.contains(tKey)){
			updateFromAsset(key);
		}
		Date lastDate = new Date(prefs.getLong(dKey, EPOCH.getTime()));
		// Strictly after: a date equal to the stored one needs no update.
		return date.after(lastDate);
	}
	
	public boolean shouldShow(String key, Date date, String lang){
		String tKey = "TEXT_" + key,
			   dKey = "DATE_" + key,
			   lKey = "LANG_" + key;
		if(!prefs.contains(tKey)){
			updateFromAsset(key);
		}
		Date lastDate = new Date(prefs.getLong(dKey, EPOCH.getTime()));
		// With no stored language the default is the caller's own, so only the date can make this
		// true.
		String lastLang = prefs.getString(lKey, lang);
		return (date.after(lastDate) || (!lastLang.equals(lang))); 
	}
	
	public String getMessage(String key){
		String tKey = "TEXT_" + key;
		if(!prefs.contains(tKey)){
			updateFromAsset(key);
		}
		String text = prefs.getString(tKey, null);
		return text;
	}
	
	protected String readAsset(String key){
		InputStream is = null;
		String str = null;
		try{
			is = context.getAssets().open(key);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String mLine = reader.readLine();
		    // Every line gets a trailing newline, the last one included, so a file without one at
		    // its end gains one.
		    while (mLine != null) {
		    	sb.append(mLine);
		    	sb.append('\n');
				mLine = reader.readLine();
		    }
		    str = sb.toString();
		}
		catch (Throwable t){ /* We use null as indicator. */}
		finally { try {is.close();} catch (Throwable t){; } }
		return str;
	}
}
