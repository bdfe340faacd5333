package com.obnomex.p4p;

/** Answer of the app-id check (ServerApi.checkAppId). */
public class LoginResult {
	public boolean valid, resetFlag, reset, cancelled, lapsed, error, appIdRejected;
	public String accountUid, ssoState, appId;
}
