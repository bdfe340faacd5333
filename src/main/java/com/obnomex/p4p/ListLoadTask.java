/*
 * Loads a list from the server and delivers it. onPreExecute shows the optional loading dialog,
 * doInBackground fetches the list, and onPostExecute hides the dialog before calling the optional
 * listener.
 */
package com.obnomex.p4p;

import com.obnomex.util.gui.GuiCallback;

import java.util.Vector;

public class ListLoadTask extends BaseAsyncTask {
	
	private GuiCallback progressDialog;
	private ListCallback listener;
	
	
	public ListLoadTask(GuiCallback _progressDialog,
			ListCallback _listener) {
		progressDialog = _progressDialog;		
		listener = _listener;
	}

	/**
	 * Load the list from the server
	 */
	protected Response<Vector<ListItem>> loadList(String... args) {
		Response<Vector<ListItem>> result = ServerApi.loadList(args[0]);
		// Local items are refreshed only when the call succeeds with at least one entry, so an
		// empty list leaves them untouched. The response is returned in every case.
		if (result.success && result.data.size() > 0) {
			// update local items
			App.getInstance().refreshAll(result.data);
		}
		return result;
	}

	protected void deliverList(Response<Vector<ListItem>> result) {
		if (progressDialog != null)
			progressDialog.hideLoadingDialog();
		if (listener != null)
			listener.onListLoaded(result);
	}

		
	@Override
	protected Object doInBackground(Object[] args) {
		return loadList((String[]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverList((Response) result);
	}
	
	@Override
	protected void onPreExecute() {
		if (progressDialog != null)
			progressDialog.showLoadingDialog();
	}		

}
