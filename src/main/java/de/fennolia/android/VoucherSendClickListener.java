package de.fennolia.android;

import android.app.AlertDialog;
import android.view.View;

import com.obnomex.p4p.ListLoadTask;

// Listener for clicking on the 'SEND' button
class VoucherSendClickListener implements View.OnClickListener {

	final VoucherDialog dialog;

	VoucherSendClickListener(VoucherDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		String code = dialog.codeEditText.getText().toString();
		
		// Simple check:
		// Do not check if the code is valid at this point, just ensure that
		// it's not too short
		
		if(code.length() < 8) {
			if(dialog.activity != null && !dialog.activity.isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(dialog.activity);
				builder.setMessage(R.string.gutschein_code_failed_too_short);
				builder.setPositiveButton(R.string.OK, new ShortCodeDismissListener(this));
				builder.create().show();
			}
		}
		else {
			// The dialog is both result callback and loading indicator.
			new ListLoadTask(dialog, dialog).execute(code);
		}
	}
}
