/*
 * Ends the process when the timeout dialog's exit button is pressed, but only while an init task
 * is pending, and only after taking that task's monitor; any error is ignored.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final InitTimeoutDialog timeoutDialog;
	
	ExitClickListener(InitTimeoutDialog _timeoutDialog) {
		super();
		timeoutDialog = _timeoutDialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			BaseAsyncTask init = timeoutDialog.app.pendingInit;
			if (init != null) {
				synchronized (init) {
					System.exit(0);
				}
			}
		}
		catch (Throwable ex) {};
	}
}
