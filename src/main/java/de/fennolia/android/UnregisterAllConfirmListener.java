package de.fennolia.android;

import android.content.DialogInterface;

import com.obnomex.p4p.AboCheckTask;
import com.obnomex.p4p.UserSession;

// Listener when the user confirms to unregister all devices
// related to the account 
class UnregisterAllConfirmListener implements DialogInterface.OnClickListener {

	final AppIdDialog dialog;

	UnregisterAllConfirmListener(AppIdDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The parameter shadows the field, so the AppIdDialog is reached as this.dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.activity.showLoadingDialog();
		// The AppIdDialog is passed as callback; its done handlers hide the loading dialog again.
		new AboCheckTask(UserSession.getInstance().getStoredAccountUid(), this.dialog).execute();
	}
}
