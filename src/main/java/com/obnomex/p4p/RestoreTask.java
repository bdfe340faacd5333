package com.obnomex.p4p;

import com.obnomex.paylib.PaymentLib;
import com.obnomex.util.gui.GuiCallback;

/**
 * Restores purchases: the store's own purchases are refreshed (they come back through the
 * PaymentListener callbacks) and the server's entitlements are synced again.
 */
public class RestoreTask extends BaseAsyncTask<Boolean, Void, Boolean> {
	private final RestoreCallback callback;
	private final GuiCallback gui;

	public RestoreTask(RestoreCallback callback, GuiCallback gui) {
		this.callback = callback;
		this.gui = gui;
	}

	@Override
	protected void onPreExecute() {
		gui.showLoadingDialog();
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		App app = App.getInstance();
		try {
			if (PaymentLib.getInstance() != null) {
				PaymentLib.getInstance().refresh();
			}
			return app.syncAll(app.getInitState(), app.getAccessCache(), app.getReportStore(), false, true);
		} catch (Throwable t) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		App.getInstance().getReportStore().setBusy(false);
		gui.hideLoadingDialog();
		callback.onRestoreFinished(success);
	}
}
