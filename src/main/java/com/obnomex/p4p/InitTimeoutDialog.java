/*
 * UI task that shows or dismisses the init-timeout alert, depending on dismissRequested at the
 * moment it runs on the UI thread. The alert has a wait button and an exit button, backed by
 * WaitClickListener and ExitClickListener. It ignores touches outside it but can still be
 * cancelled.
 */
package com.obnomex.p4p;

import android.app.AlertDialog;

import com.obnomex.resources.StringIds;
import com.obnomex.util.gui.UiTask;

class InitTimeoutDialog extends UiTask {
	AlertDialog dialog;
	App app;
	boolean dismissRequested;
	
	public void dismissOnUiThread() {
		dismissRequested = true;
		activity.runOnUiThread(this);
	}

	@Override
	protected void runOnUi() {
		try {
			if (dismissRequested) {
				dialog.cancel();
				dialog = null;
			}
			else {
				android.app.AlertDialog.Builder bld;
				bld = new android.app.AlertDialog.Builder(activity);
				bld.setMessage(StringIds.appInitTimeoutPopupMsg);
				bld.setPositiveButton(StringIds.appInitTimeoutPopupWaitOpt, new WaitClickListener(this));
				bld.setNegativeButton(StringIds.appInitTimeoutPopupExitOpt, new ExitClickListener(this));
				dialog = bld.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
			}
		}
		catch (Throwable ex) {
			return;
		}
	}
	
}
