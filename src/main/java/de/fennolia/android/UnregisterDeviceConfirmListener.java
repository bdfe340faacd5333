/*
 * Runs when the user confirms removing this device. It shows the dialog's loading indicator and
 * starts a SessionCheckTask with the stored account ID, passing the AppIdDialog as callback for
 * the result.
 */
package de.fennolia.android;

import android.content.DialogInterface;

import com.obnomex.p4p.SessionCheckTask;
import com.obnomex.p4p.UserSession;

// Listener when the user confirms to unregister the current device
class UnregisterDeviceConfirmListener implements DialogInterface.OnClickListener {

	final AppIdDialog dialog;

	UnregisterDeviceConfirmListener(AppIdDialog uDialog) {
		dialog = uDialog;
	}
	
	/**
	 * The parameter named dialog hides the field, so the field is reached through this.dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.activity.showLoadingDialog();
		new SessionCheckTask(UserSession.getInstance().getStoredAccountUid(), this.dialog).execute();
	}
}
