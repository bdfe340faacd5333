/*
 * Callback pair that RemoveEntriesTask calls on the UI thread before and after its deletions.
 */
package com.obnomex.p4p.cache;

public interface CacheTaskListener {

	public void onTaskStarted(RemoveEntriesTask task);

	public void onTaskFinished(RemoveEntriesTask task);
}
