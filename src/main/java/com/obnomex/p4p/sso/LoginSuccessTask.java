/*
 * Runs after an SSO login redirect. It stores the account uid and email in the user session,
 * triggers a full app sync, then posts evSsoStateChanged with itself as the sender.
 */
package com.obnomex.p4p.sso;

import com.obnomex.events.EventCenter;
import com.obnomex.p4p.App;
import com.obnomex.p4p.UserSession;

class LoginSuccessTask implements Runnable {
    final SsoManager manager;
    final String appId;
    final String ssoId;

    LoginSuccessTask(SsoManager manager, String appId, String ssoId) {
        this.manager = manager;
        this.appId = appId;
        this.ssoId = ssoId;
    }

    @Override
    public void run() {
        // The appId from the redirect becomes the account uid, and the ssoId becomes the primary
        // email.
        UserSession.getInstance().setAccountUid(appId);
        UserSession.getInstance().setPrimaryEmail(ssoId);

        App.getInstance().syncAll(App.getInstance().getInitState(), App.getInstance().getAccessCache(), App.getInstance().getReportStore(), false, true);
        EventCenter.post("evSsoStateChanged", this);
    }
}
