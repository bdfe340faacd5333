/*
 * Handles the timeout dialog's wait button by asking the activity to run the app's browser after
 * AppConfig.timeoutMillis. Any exception is ignored.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;

class WaitClickListener implements DialogInterface.OnClickListener {
	final InitTimeoutDialog timeoutDialog;
	
	WaitClickListener(InitTimeoutDialog _timeoutDialog) {
		super();
		timeoutDialog = _timeoutDialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    try {
	    	timeoutDialog.app.getActivity().runDelayed(timeoutDialog.app.browser, AppConfig.timeoutMillis);
	    }
	    catch (Throwable ex) {};
	}
}
