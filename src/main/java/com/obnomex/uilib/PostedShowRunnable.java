/*
 * Runs on the UI thread after DelayedShowRunnable's wait and shows the input dialog.
 */
package com.obnomex.uilib;

class PostedShowRunnable implements Runnable {
	final DelayedShowRunnable parent;
	
	PostedShowRunnable(DelayedShowRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.dialogHolder.dialog.show();			
	}
}
