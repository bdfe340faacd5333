/*
 * Handles the result of the app id input dialog and, whatever the input, clears app.appIdDialog
 * afterwards.
 */
package de.fennolia.android;

import com.obnomex.p4p.ActivateTask;
import com.obnomex.p4p.P4PActivity;
import com.obnomex.p4p.SessionCheckTask;
import com.obnomex.uilib.InputDialog;
import com.obnomex.uilib.InputDialogListener;

class AppIdVerifier implements InputDialogListener {
	
	final ABApp app;
	final P4PActivity activity;
	final String appId;
	
	AppIdVerifier(ABApp app, P4PActivity activity, String appId) {
		this.app = app;
		this.activity = activity;
		this.appId = appId;
	}

	@Override
	public void onInputConfirmed(InputDialog dialog, String input) {
		// A null input starts a session check behind a loading dialog. An input shorter than
		// appId, or one that does not match, re-shows the dialog with an error after a delay of
		// 100. A case-insensitive match, e.g. "ab12" against "AB12", starts ActivateTask with the
		// app's init state.
		if (input == null) {
			activity.showLoadingDialog();
			new SessionCheckTask(appId, app).execute((Void)null);
		} else if (input.length() < appId.length()) {
			dialog.setMessage(app.getString(R.string.settAppIdEnterIdTooShort));
			dialog.showDelayed(activity, 100);
		} else if (input.equalsIgnoreCase(appId)) {
			new ActivateTask(app.getInitState()).execute((Void)null);
		} else {
			dialog.setMessage(app.getString(R.string.settAppIdEnterIdInvalid));
			dialog.showDelayed(activity, 100);
		}
		app.appIdDialog = null;
	}

}
