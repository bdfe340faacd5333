/*
 * Callbacks that ArchiveDeleteTask fires when it starts and when it finishes.
 */
package com.obnomex.p4p;

public interface ArchiveDeleteListener {
	public void onTaskStarted(ArchiveDeleteTask task);
	public void onTaskFinished(ArchiveDeleteTask task);
}
