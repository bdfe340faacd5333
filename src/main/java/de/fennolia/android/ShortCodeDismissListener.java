/*
 * OK handler for the too-short voucher alert. It does nothing itself, since an alert button closes
 * the alert after the click; it keeps the send listener that created it.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class ShortCodeDismissListener implements DialogInterface.OnClickListener {

	final VoucherSendClickListener parent;

	ShortCodeDismissListener(VoucherSendClickListener parent) {
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which) {
		// do nothing when dismissed
	}
}
