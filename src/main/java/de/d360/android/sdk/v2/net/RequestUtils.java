package de.d360.android.sdk.v2.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.d360.android.sdk.v2.exception.FirstStartSentException;
import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Shared helpers for the SDK's HTTP requests.
 */
public class RequestUtils {

    private static String httpAuthUser = null;
    private static String httpAuthPass = null;

    public static boolean hasInternetConnection() {
        Context context = D360SdkInternalCore.getApplicationContext();
        ConnectivityManager cm = (context == null) ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String request(String url, String method, String body) {
        return request(url, method, body, 0);
    }

    /**
     * Runs the request at once and returns the response body, or null when no response came.
     * A timeout of 0 waits without limit.
     */
    public static String request(String url, String method, String body, int timeoutMillis) {
        D360HttpResponse response = HttpRequestGateway.makeRequest(url, method, body, timeoutMillis);
        return (response == null || response.getEntity() == null) ? null : response.getContent();
    }

    /**
     * Posts the first start (registration) request and marks it as sent.
     *
     * @throws FirstStartSentException when the CRM has already answered the first start
     */
    public static String makeFirstStartRequest(String url, String jsonBody) throws FirstStartSentException {
        D360SharedPreferences preferences = D360SdkInternalCore.getD360SharedPreferences();
        if (D360SharedPreferences.APP_FIRST_START_RECEIVED == preferences.getAppFirstStartState()) {
            throw new FirstStartSentException();
        }
        preferences.setAppFirstStartState(D360SharedPreferences.APP_FIRST_START_SENT);
        return request(url, "POST", jsonBody);
    }

    public static DefaultHttpClient getDefaultHttpClient(int timeout) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        return client;
    }

    /**
     * JSON content type and the app's api_key, plus the given extra headers. The map is new on
     * each call, so callers may change it.
     */
    public static Map<String, String> getDefaultHttpHeaders(Map<String, String> extraHeaders) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("D360-Api-Key", D360SdkInternalCore.getApiKey());
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
        return headers;
    }

    /**
     * The stored timeout (prefs defaultHttpTimeoutMillis) when one is set, else the fallback.
     */
    public static int getDefaultTimeout(int fallbackMillis) {
        int stored = D360SdkInternalCore.getD360SharedPreferences().getDefaultHttpTimeoutMillis();
        return (stored > 0) ? stored : fallbackMillis;
    }

    /** Basic auth user for the next request only. */
    public static void setHttpAuthUserForNextRequest(String user) {
        httpAuthUser = user;
    }

    /** Basic auth password for the next request only. */
    public static void setHttpAuthPassForNextRequest(String pass) {
        httpAuthPass = pass;
    }

    public static String popHttpAuthUser() {
        String user = httpAuthUser;
        httpAuthUser = null;
        return user;
    }

    public static String popHttpAuthPass() {
        String pass = httpAuthPass;
        httpAuthPass = null;
        return pass;
    }
}
