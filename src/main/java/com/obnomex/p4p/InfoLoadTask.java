/*
 * Loads update info for a product group from the server. onPreExecute shows the loading dialog,
 * doInBackground calls loadInfo, and onPostExecute gives the response to the listener and then
 * hides the dialog. The dialog and the listener may each be null.
 */
package com.obnomex.p4p;

import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.util.gui.GuiCallback;

public class InfoLoadTask extends BaseAsyncTask {
	private GuiCallback progressDialog;
	private InfoCallback listener;
	private ProductGroup product;
	
	
	public InfoLoadTask(ProductGroup item, GuiCallback _progressDialog,
			InfoCallback _listener) {
		listener = _listener;
		progressDialog = _progressDialog;
		// A negative parent id means the group itself is queried; otherwise its parent's id is
		// sent instead.
		if (item.getParentId() < 0)
			product = item;
		else
			product = item.getParent();
	}

	/**
	 * Load the update info from the server
	 */
	protected Response<UpdateInfo> loadInfo(String... args) {
		// The first execute argument is sent with the product id, so the task must be started with
		// at least one string.
		return ServerApi.loadUpdateInfo(product.getId(),
				args[0]);
	}

	protected void deliverResult(Response<UpdateInfo> info) {
		if (listener != null)
			listener.onInfoLoaded(info);
		if (progressDialog != null)
			progressDialog.hideLoadingDialog();
	}

		
	@Override
	protected Object doInBackground(Object[] args) {
		return loadInfo((String[]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Response) result);
	}
	
	@Override
	protected void onPreExecute() {
		if (progressDialog != null)
			progressDialog.showLoadingDialog();
	}		

}
