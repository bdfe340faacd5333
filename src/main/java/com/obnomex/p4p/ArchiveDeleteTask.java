/*
 * Deletes a set of issues in the background: reports and stored issues first, then each issue's
 * download data and cached bitmaps. It then tells the caller through a dialog or a listener, and
 * posts an event.
 */
package com.obnomex.p4p;

import android.app.Dialog;

import com.obnomex.events.EventCenter;
import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.p4p.subscription.Issue;

import java.util.Collection;
import java.util.Vector;

public class ArchiveDeleteTask extends BaseAsyncTask<Void,Void,Void>{
	/**
	 * A copy of the caller's collection, so later changes to that collection don't alter what is
	 * deleted or what the event carries.
	 */
	protected Vector<Issue> items;
	protected boolean notifyServer;
	protected Dialog dialog=null;
	protected ArchiveDeleteListener listener = null;

	/**
	 * Each constructor sets either the dialog or the listener; the other stays null and is
	 * skipped.
	 */
	public ArchiveDeleteTask(Collection<Issue> items, Dialog dialog){
		this(items, dialog, false);
	}

	public ArchiveDeleteTask(Collection<Issue> items, Dialog dialog, boolean notifyServer) {
		this.dialog=dialog;
		this.items=new Vector<Issue>(items);
		this.notifyServer = notifyServer;
	}

	public ArchiveDeleteTask(Collection<Issue> items, ArchiveDeleteListener listener) {
		this(items, listener, false);
	}

	public ArchiveDeleteTask(Collection<Issue> items,  ArchiveDeleteListener listener, boolean notifyServer) {
		this.listener=listener;
		this.items=new Vector<Issue>(items);
		this.notifyServer = notifyServer;
	}
	
	protected Void deleteArchives(Void... params){
		App.getInstance().getReportStore().deleteReports(items, notifyServer);
		if(BitmapCache.getInstance()!=null) {
			BitmapCache.getInstance().reload();
		}
		App.getInstance().getReportStore().removeIssues(items);

		App.getInstance().getAccessCache().removeIgnoredIds(items);

		// Errors are caught per issue, so one failing delete doesn't stop the rest.
		for(int ix=0; ix< items.size(); ix++){
			try {
				Issue item = items.get(ix);

				App.getInstance().getDownloadTask(item).delete();
				if(BitmapCache.getInstance()!=null) {
					BitmapCache.getInstance().removeBucket(item.getId());
				}

			} catch(Throwable e){
			}
		}
		return null;
	}
	
	/**
	 * The dialog is dismissed before the listener is told and the event carries the deleted
	 * issues.
	 */
	protected void finishDelete(Void result){
		if(dialog!=null) dialog.dismiss();
		if(listener!=null) listener.onTaskFinished(this);
		EventCenter.post("evArchivDeleteTaskDone", this.items);
	}
	
	@Override
	protected void onPreExecute() {
		if(dialog!=null) dialog.show();
		if(listener!=null) listener.onTaskStarted(this);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return deleteArchives(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		finishDelete(result);
	}
}
