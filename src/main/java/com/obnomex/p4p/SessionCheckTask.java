/*
 * Checks a user's session in the background: it registers the device with the server and, if the
 * account is active, re-checks the subscription. The callback gets true only for a valid
 * LoginResult.
 */
package com.obnomex.p4p;

public class SessionCheckTask extends BaseAsyncTask<Void,Void,LoginResult> {
	private InputCallback callback;
	private  String userName;
	public SessionCheckTask(String userName, InputCallback callback) {
		this.callback = callback;
		this.userName=userName;
	}


	protected LoginResult checkSession(Void... voids) {
		Response<AccountStatus> result;
		result=ServerApi.registerDevice(
				App.getInstance().getInitState().getMainData().getRegisterDeviceUrl(),
				userName,
				UserSession.getInstance().getCacheKey()
		);

		if (result.success==true) {

			if (result.data.active) {
			LoginResult lgr=App.getInstance().checkSubscription(false);
				return lgr;
			} else {
				return null;
			}

		} else{
			return null;
		}


	}


	/**
	 * An invalid result also reports its appId to App as unsupported, after the callback.
	 */
	protected void handleSession(LoginResult result) {
		if(result==null){
			callback.onSessionChecked(false);
		} else{
			if(result.valid){
				callback.onSessionChecked(true);
			} else{
				callback.onSessionChecked(false);

				App.getInstance().unsupportedAppId(result.appId);
			}
		}
	}

	@Override
	protected LoginResult doInBackground(Void... params) {
		return checkSession(params);
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		handleSession(result);
	}
}
