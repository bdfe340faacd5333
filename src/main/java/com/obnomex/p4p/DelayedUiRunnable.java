/*
 * Background runnable that sleeps for delay milliseconds and then hands the task to the activity's
 * runOnUiThread. Any throwable, including an interruption, skips the task silently.
 */
package com.obnomex.p4p;

import com.obnomex.util.gui.UiTask;

class DelayedUiRunnable implements Runnable {

	final P4PActivity activity;
	final int delay;
	final UiTask task;

	DelayedUiRunnable(P4PActivity v, int d, UiTask t) {
		activity = v;
		delay = d;
		task = t;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delay);
			activity.runOnUiThread(task);
		} catch (Throwable e) {
		}
	}

}
