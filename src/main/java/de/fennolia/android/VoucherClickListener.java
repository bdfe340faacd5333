/*
 * Opens the voucher dialog from the settings screen by pushing it onto the settings container,
 * then records a click event for it.
 */
package de.fennolia.android;

import android.view.View;

class VoucherClickListener implements View.OnClickListener {

	final SettingsDialog settings;

	VoucherClickListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		VoucherDialog dialog = new VoucherDialog(settings.activity);
		settings.getContainer().pushViewController(dialog, true);

		ABApp.getInstance2().getPurchaseStore()
				.trackEvent("click", "gutschein", null, 0);
	}
}
