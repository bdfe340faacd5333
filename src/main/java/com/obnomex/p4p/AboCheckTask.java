/*
 * Asks the server whether an account's abo is active and reports a Boolean to the listener.
 * doInBackground runs checkAbo off the UI thread, and onPostExecute passes its result to
 * deliverAboCheck.
 */
package com.obnomex.p4p;

public class AboCheckTask extends BaseAsyncTask {
	
	private AboCallback listener;
	private String accountId;
	
	
	public AboCheckTask(String accountId, AboCallback _listener) {
		listener = _listener;
		this.accountId = accountId;
	}

	/**
	 * Check the abo state on the server
	 */
	protected Boolean checkAbo(Void... args) {
		// The URL comes from the current init state and the request carries the session cache key,
		// so UserSession must already exist. A failed call and an inactive abo both yield false.
		Response<com.obnomex.p4p.AboResult> result = ServerApi.checkAbo(App.getInstance().getInitState().getMainData().getJtsvAboServerUrl(), 
				accountId, UserSession.getInstance().getCacheKey());
		if (result.success && result.data.active) {
			return true;
		}
		else
			return false;
	}

	protected void deliverAboCheck(Boolean result) {
		listener.onAboChecked(result);
	}

		
	@Override
	protected Object doInBackground(Object[] args) {
		return checkAbo((Void[]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverAboCheck((Boolean) result);
	}
	
}
