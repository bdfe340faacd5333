/*
 * Starts restoring purchases: marks the report store busy, then runs a RestoreTask with the
 * settings dialog, which implements both the restore and GUI callbacks, as both arguments. Finally
 * it tracks the click.
 */
package de.fennolia.android;

import android.view.View;

import com.obnomex.p4p.RestoreTask;

class RestoreClickListener implements View.OnClickListener {

	final SettingsDialog settings;

	RestoreClickListener(SettingsDialog settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		ABApp.getInstance2().getReportStore().setBusy(true);
		new RestoreTask(settings, settings)
				.execute((Boolean) null);
		ABApp.getInstance2().getPurchaseStore()
				.trackEvent("click", "restore", null, 0);

	}
}
