/*
 * Performs SSO logout when run through the app executor. It calls the configured logout URL with
 * the session's cache key and stored email, and clears the local email when the server answers
 * with no identity. It then rechecks the subscription and posts evSsoStateChanged. If that check
 * reports the app id as rejected, App is notified on the UI thread through LogoutUiUpdate when an
 * activity exists, or directly otherwise.
 */
package com.obnomex.p4p.sso;

import android.util.Log;

import com.obnomex.events.EventCenter;
import com.obnomex.p4p.App;
import com.obnomex.p4p.LoginResult;
import com.obnomex.p4p.UserSession;
import com.obnomex.util.HttpUtils;
import com.obnomex.util.Result;

import org.json.JSONObject;

class LogoutTask implements Runnable {
    final SsoManager manager;

    LogoutTask(SsoManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            final String appId = UserSession.getInstance().getCacheKey();
            final String email = UserSession.getInstance().getStoredEmail();

            // The {udid} and {p4pssoId} placeholders in the logout path are replaced with the
            // cache key and the email before the path is appended to the base URL.
            final Result<String> httpRes = HttpUtils.fetchText(manager.baseUrl + manager.logoutPath.replace("{udid}", appId).replace("{p4pssoId}", email));
            if (httpRes.isSuccess()) {
                final JSONObject object = new JSONObject(httpRes.getBody());

                final String newAppId = object.optString("appId");
                final String newEmail = object.optString("p4pssoId");

                // The email is cleared only when both fields read as the text null. A missing key
                // reads as an empty string, which leaves the email set.
                if (newAppId.equals("null") && newEmail.equals("null")) {
                    UserSession.getInstance().setPrimaryEmail((String) null);
                }

                final LoginResult result = App.getInstance().checkSubscription(true);
                EventCenter.post("evSsoStateChanged", this);


                if (result != null && !result.error && result.appIdRejected) {
                    if (App.getInstance().getActivity() != null) {
                        App.getInstance().getActivity().runOnUiThread(new LogoutUiUpdate(this, result));
                    } else {
                        App.getInstance().unsupportedAppId(result.appId);
                    }
                }
            }
        } catch (Throwable ex) {
            // Any failure, including a body that is not JSON, is logged and otherwise ignored.
            Log.e("SSO", "logout error", ex);

        }
    }
}
