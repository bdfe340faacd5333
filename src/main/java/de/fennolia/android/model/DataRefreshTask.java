/*
 * Refreshes the channel index from a URL in the background. It fetches JSON through AuthClient and
 * stores it only when its "modified" time is newer than the owner's last update. On the UI thread
 * it then rebuilds the owner's channels from that JSON and notifies every registered
 * DataLoadListener. The owner's ready flag is true while the task runs and false once it finishes.
 */
package de.fennolia.android.model;

import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import com.obnomex.util.Result;

class DataRefreshTask extends AsyncTask<String, Void, Boolean> {
	final FavoriteChannelStore owner;
	private JSONObject loadedJson;
	
	public DataRefreshTask(FavoriteChannelStore store) {
		owner = store;
	}
	
	protected Boolean fetchAndStore(String... params) {
		if(params!=null && params.length>0) {
			String targetUrl = params[0];
			try {
				final Result<String> fetchJson = AuthClient.fetchJson(targetUrl);
				if(fetchJson.isOk()) {
					String jsons = fetchJson.getBody();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
					JSONObject json = new JSONObject(jsons);
					String modifiedStr = json.getString("modified");
					Date modDate = format.parse(modifiedStr);
					// Newer data writes the index, records the modified text in slot 2 and saves.
					// Data that is not newer returns false, as does any fetch or parse error.
					if(owner.lastUpdate==null || modDate.after(owner.lastUpdate)) {
						owner.writeIndex(jsons);
						owner.putString(2, modifiedStr);
						owner.save();
						loadedJson = json;
						return true;
					}
				} 
				
			} catch(Exception ex) {
				
			}
		}
		return false;
	}
	
	protected void notifyResult(Boolean result) {
		super.onPostExecute(result);
		owner.ready = false;
		if(result) {
			for(DataLoadListener l : owner.changeListeners.keySet()) {
				if(l!=null) l.onLoadSucceeded();
			}
		} else {
			for(DataLoadListener l : owner.changeListeners.keySet()) {
				if(l!=null) l.onLoadFailed();
			}
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		return fetchAndStore(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// A failure while building channels turns the result into a failure before listeners are
		// told.
		if(result && loadedJson!=null) {
			try {
				owner.loadChannelsFrom(true, loadedJson);
			} catch(Exception ex) {
				result = false;
			}
		}
		notifyResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.ready = true;
		for(DataLoadListener l : owner.changeListeners.keySet()) {
			if(l!=null) l.onLoadStarted();
		}
	}
}
