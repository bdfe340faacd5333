/*
 * Callback that RestoreTask calls on the main thread, telling it whether the restore succeeded.
 */
package com.obnomex.p4p;

public interface RestoreCallback {
	void onRestoreFinished(boolean success);
}
