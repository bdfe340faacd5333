/*
 * Activates an init result. In the background it stores the result's account uid, syncs all data
 * into the access cache and report store, and saves the cache. Back on the UI thread it marks the
 * item with status 1, makes it the app's init state and refreshes init.
 */
package com.obnomex.p4p;

public class ActivateTask extends BaseAsyncTask {
	private InitResult item;
	
	public ActivateTask(InitResult item) {
		this.item = item;
	}
	
	protected InitResult activateItem(Void... v) {
		UserSession.getInstance().setAccountUid(item.result.accountUid);		
		App.getInstance().syncAll(item, App.getInstance().getAccessCache(), App.getInstance().getReportStore(), false, true);
		App.getInstance().getAccessCache().save();
		return item;
	}
	
	
	protected void deliverItem(InitResult item) {
		if (item != null) {
			
			
			// save state
			item.setStatus(1);
			App.getInstance().setInitState(item);
			
			
			App.getInstance().refreshInit();
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return activateItem((Void[]) params);
	}
		
	@Override
	protected void onPostExecute(Object result) {
		deliverItem((InitResult) result);
	}
}
