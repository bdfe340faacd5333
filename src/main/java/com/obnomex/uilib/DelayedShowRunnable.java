/*
 * Waits on a background thread for delayMillis, then posts a PostedShowRunnable to the activity's
 * UI thread to show the dialog.
 */
package com.obnomex.uilib;

import android.app.Activity;

class DelayedShowRunnable implements Runnable {
	final InputDialog dialogHolder;
	final int delayMillis;
	final Activity activity;
	
	DelayedShowRunnable(
			InputDialog dialogHolder, int delayMillis,Activity activity) {
		this.dialogHolder = dialogHolder;
		this.delayMillis = delayMillis;
		this.activity = activity;
	}

	@Override
	public void run() {
		// An interrupted or failed sleep is ignored, so the dialog is still shown, only sooner.
		try {
			Thread.sleep(this.delayMillis);
		} catch (Throwable t) {			
		}
		
		this.activity.runOnUiThread(new PostedShowRunnable(this));
	}
}
