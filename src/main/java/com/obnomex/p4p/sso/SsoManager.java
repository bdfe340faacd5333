/*
 * Holds the SSO endpoints read from the "SSO" config section and drives login and logout. The
 * activity loads getLoginUrl. PageClient calls injectParams after each page, so SSO pages receive
 * user details through a JavaScript setParams call. PageClient also calls handleLoginRedirect on
 * navigation, and a matching URL schedules LoginSuccessTask. logout schedules LogoutTask only
 * while a stored email exists, and both tasks run on App's executor and post evSsoStateChanged.
 */
package com.obnomex.p4p.sso;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.obnomex.events.EventCenter;
import com.obnomex.p4p.App;
import com.obnomex.p4p.ServerApi;
import com.obnomex.p4p.UserParams;
import com.obnomex.p4p.UserSession;
import com.obnomex.p4p.InitResult;

public class SsoManager {
    protected final String baseUrl;
    protected final String loginPath;
    protected final String logoutPath;
    protected final String registerPath;
    protected final String lostPasswordPath;

    /**
     * Construction fails unless baseUrl, login and logout are all configured, so any instance has
     * them non-null. The register and lost-password paths may be null.
     */
    public SsoManager(InitResult data) throws Exception {
        baseUrl = data.getMainData().getConfig().getValue("SSO", "baseUrl", null);
        loginPath = data.getMainData().getConfig().getValue("SSO", "login", null);
        logoutPath = data.getMainData().getConfig().getValue("SSO", "logout", null);
        if (baseUrl == null || loginPath == null || logoutPath == null) {
            throw new Exception("SSO Not enabled");
        }

        registerPath = data.getMainData().getConfig().getValue("SSO", "register", null);
        lostPasswordPath = data.getMainData().getConfig().getValue("SSO", "lost-password", null);
    }

    public String getLoginUrl() {
        return baseUrl + loginPath;
    }

    public void injectParams(WebView view) {
        if (!isSsoPage(view.getUrl())) {
            return;
        }
        final UserParams params = ServerApi.getUserParams();

        // Each value passes through jsString so it can sit inside the single-quoted JavaScript
        // string literals.
        view.loadUrl("javascript:setParams('" + jsString(UserSession.getInstance().getCacheKey()) + "','" +
                jsString(params.getUserName()) + "','" +
                jsString(params.getUserEmail()) + "','" +
                jsString(params.getDisplayName()) + "','" +
                jsString(params.getContactEmail()) + "','" +
                jsString(params.getAppVersion()) + "','" +
                jsString(params.getEditionName()) + "')");

    }

    /**
     * Compares scheme and host case-insensitively and requires equal ports; the path is not
     * compared. Ports are compared as Uri reports them, -1 when absent, so an explicit default
     * port differs from an omitted one.
     */
    private boolean isSsoPage(String url) {
        if (url == null) {
            return false;
        }
        final Uri page = Uri.parse(url);
        final Uri base = Uri.parse(baseUrl);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }

    private static String jsString(Object value) {
        final String text = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '@' || c == '.' || c == '_' || c == '-' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Stores the new SSO id and posts evSsoStateChanged only on a change between having no stored
     * email and having one. Switching from one non-null id to another posts nothing.
     */
    public void updateSsoState(String ssoId, boolean silent) {
        // Read before the update, so the comparison sees the previous state.
        final String storedEmail = UserSession.getInstance().getStoredEmail();

        UserSession.getInstance().setPrimaryEmail(ssoId);

        if (ssoId != null && storedEmail == null) {
            EventCenter.post("evSsoStateChanged", this);
        } else if (ssoId == null && storedEmail != null) {
            EventCenter.post("evSsoStateChanged", this);
        }
    }


    /**
     * @return true if a match
     */
    public boolean handleLoginRedirect(String url) {
        try {
            final String key = "webview/";
            final int index = url.indexOf(key);
            if (index > 0 && isSsoPage(url)) {
                final String token = url.substring(index + key.length());
                final String[] tokens = token.split("/");
                final String appId = tokens[0];
                final String email = tokens[1];
                // Login work is handed to App's executor, and true is returned right after
                // scheduling.
                App.getInstance().getExecutor().execute(new LoginSuccessTask(this, appId, email));
                return true;
            }
        } catch (Throwable ex) {
            Log.e("SSO", "processLoginSuccessUrl error", ex);
        }

        return false;
    }

    /**
     * Does nothing when no email is stored.
     */
    public void logout() {
        if (isLoggedIn()) {
            App.getInstance().getExecutor().execute(new LogoutTask(this));
        }

    }

    /**
     * Login state comes solely from whether the session holds a stored email.
     */
    public boolean isLoggedIn() {
        return UserSession.getInstance().getStoredEmail() != null;
    }
}
