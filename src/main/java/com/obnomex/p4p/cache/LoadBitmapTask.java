/*
 * Decodes an entry's bitmap on a background thread, stores it in the entry, and then calls the
 * callback on the UI thread; the stored bitmap is null if decoding failed.
 */
package com.obnomex.p4p.cache;

import android.os.AsyncTask;

class LoadBitmapTask extends AsyncTask<Void, Void, Void> {

	private BitmapLoadCallback callback;

	final CacheEntry entry;

	public LoadBitmapTask(CacheEntry entry, BitmapLoadCallback callback) {
		this.entry = entry;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		entry.bitmap = entry.loadBitmap();
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		callback.onBitmapLoaded(entry);
	}
};
