/*
 * Removes the given entries on a background thread. Each entry's file is deleted and the entry is
 * dropped from the BitmapCache list, and a failure on one entry does not stop the rest. onChanged
 * is then called once. On the UI thread, the optional dialog is shown before the work and
 * dismissed after it, and the listener is told at both points.
 */
package com.obnomex.p4p.cache;

import android.app.Dialog;
import android.os.AsyncTask;

import java.util.Collection;
import java.util.Vector;

public class RemoveEntriesTask extends AsyncTask<Void, Void, Void> {

	private Dialog progressDialog = null;
	private Vector<CacheEntry> entries;

	private CacheTaskListener listener = null;

	public RemoveEntriesTask(Collection<CacheEntry> entries, Dialog progressDialog) {
		this.progressDialog = progressDialog;
		// The task works on its own list made here, so later changes to the caller's collection do
		// not change what is removed.
		this.entries = new Vector<CacheEntry>(entries);
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < entries.size(); i++) {
			try {
				CacheEntry entry = entries.get(i);
				BitmapCache.getInstance().deleteEntry(entry);
				BitmapCache.getInstance().removeEntry(entry);
			} catch (Throwable t) {
				// do nothing
			}
		}
		BitmapCache.getInstance().onChanged();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (listener != null)
			listener.onTaskFinished(this);
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null)
			progressDialog.show();
		if (listener != null)
			listener.onTaskStarted(this);
	}
}
