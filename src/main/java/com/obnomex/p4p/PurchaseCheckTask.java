/*
 * Checks an account's purchase on the server in the background and passes the result to the
 * callback on the UI thread. A failed request delivers null.
 */
package com.obnomex.p4p;

public class PurchaseCheckTask extends BaseAsyncTask {
	private String accountId;
	private PurchaseCallback callback;
	
	public PurchaseCheckTask(String accountId, PurchaseCallback callback) {
		super();
		this.callback = callback;
		this.accountId = accountId;
	}
	
	protected PurchaseResult loadPurchase(Void... v) {
		Response<PurchaseResult> result = ServerApi.checkPurchase(App.getInstance().getInitState().getMainData().getResetAppIdUrl(), 
				accountId, UserSession.getInstance().getCacheKey());
		if (!result.success)
			return null;
		
		// When the account changed, the new uid is stored first, which may fire
		// App.onAppIdChanged. Its access data is then applied to the current init state, access
		// cache and report store.
		if (result.data.accountChanged) {
			UserSession.getInstance().setAccountUid(result.data.accountUid);
			
			App.getInstance().applyAccess(result.data.access, App.getInstance().getInitState(),
					App.getInstance().getAccessCache(), App.getInstance().getReportStore(), false, true);
		}
		
		return result.data;
	}
	
	
	protected void deliverPurchase(PurchaseResult item) {
		callback.onPurchaseLoaded(item);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadPurchase((Void[]) params);
	}
		
	@Override
	protected void onPostExecute(Object result) {
		deliverPurchase((PurchaseResult) result);
	}
}
