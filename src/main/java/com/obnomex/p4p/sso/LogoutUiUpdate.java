/*
 * Posted to the UI thread by LogoutTask to pass an app id that the post-logout subscription check
 * rejected on to App.
 */
package com.obnomex.p4p.sso;

import com.obnomex.p4p.App;
import com.obnomex.p4p.LoginResult;

class LogoutUiUpdate implements Runnable {
    final LogoutTask logoutTask;
    final LoginResult result;

    LogoutUiUpdate(LogoutTask logoutTask, LoginResult result) {
        this.logoutTask = logoutTask;
        this.result = result;
    }

    @Override
    public void run() {
        App.getInstance().unsupportedAppId(result.appId);
    }
}
