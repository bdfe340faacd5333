/*
 * UI task that passes its initialization result to the activity's onResultReady when run, and
 * skips a null result.
 */
package com.obnomex.p4p;

import com.obnomex.util.gui.UiTask;

class ActivityUpdateTask extends UiTask {
	ActivityUpdateTask(P4PActivity home, InitResult s) {
		super();
		activity = home;
		result = s;
	}

	@Override
	protected void runOnUi() {
		if (result != null) {
			activity.onResultReady(result);
		}
	}

	final P4PActivity activity;
	final InitResult result;
}
