/*
 * Builds a fingerprint of the app installation from the app version, the SDK version and a test
 * flag, and uses it to detect updates. getAppInstancePayload gathers these fields into JSON, and
 * getAppInstanceHash takes the MD5 of that JSON text. checkIfAppInstanceWasUpdated compares this
 * hash with the one stored in shared preferences. When they differ, it stores the new hash and
 * restarts push registration.
 */
package de.d360.android.sdk.v2.infoUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.d360.android.sdk.v2.push.GcmService;
import de.d360.android.sdk.v2.sdk.Version;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInstanceInfo {

    public static final String FIELD_APP_VERSION = "appVersion";
    public static final String FIELD_SDK_VERSION = "sdkVersion";
    public static final String FIELD_TEST = "test";

    /**
     * Holds the cached app version string, which the first getAppVersion call fills and which is
     * then kept for the life of the process.
     */
    protected static String APP_VERSION = null;

    public AppInstanceInfo() {
    }

    public static void checkIfAppInstanceWasUpdated() {
        if (D360SdkInternalCore.getD360SharedPreferences() != null) {
            String currentHash = D360SdkInternalCore.getD360SharedPreferences().getAppInstanceHash();
            String newHash = AppInstanceInfo.getAppInstanceHash();

            // A null stored hash means none has been saved yet. That case is skipped, so this
            // method never stores the first hash itself.
            if (currentHash != null && !currentHash.equals(newHash)) {
                // The new hash is stored before dispatching, so a second check with unchanged
                // versions finds no difference.
                D360SdkInternalCore.getD360SharedPreferences().setAppInstanceHash(newHash);

                // force a new GCM registration
                D360SdkInternalCore.getD360SharedPreferences().setGcmRegistrationTime(0L);
                GcmService.dispatchRegistrationService();
            }
        }
    }

    public static String getAppInstanceHash() {
        return D360String.md5(getAppInstancePayload().toString());
    }

    public static JSONObject getAppInstancePayload() {
        JSONObject json = new JSONObject();
        try {
            json.put(FIELD_APP_VERSION, getAppVersion());
            json.put(FIELD_SDK_VERSION, getSdkVersion());
            // The test field appears only when a test id is requested, so switching test mode also
            // changes the hash.
            if (D360SdkInternalCore.isRequestForTestId()) {
                json.put(FIELD_TEST, 1);
            }
        } catch (JSONException e) {
            // On failure the object is returned with whatever fields were added before the error.
            D360Log.e("(AppInstanceInfo#getAppInstancePayload()) Invalid payload created for appInstance");
        }
        return json;
    }

    public static String getAppVersion() {
        if (APP_VERSION == null) {
            Context context = D360SdkInternalCore.getApplicationContext();

            PackageManager pm = null;
            if (context != null) {
                pm = context.getPackageManager();
            }
            PackageInfo packageInfo = null;
            if (pm != null) {
                try {
                    packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    D360Log.e("Can't get information from PackageManager");
                }
            }

            String versionName = null;
            int versionCode = 0;
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            }
            if (versionName == null) {
                versionName = "1.0";
                D360Log.i("360dialog", "It is recommended, that you have versionName in your AndroidManifest.xml file set");
            }
            // A versionName of "2.3" with versionCode 14 gives "2.3.14". Without a versionName the
            // result is "1.0.14", and without package info it is "1.0.0", which is also cached.
            APP_VERSION = String.valueOf(versionName + "." + versionCode);
        }
        return APP_VERSION;
    }

    public static String getSdkVersion() {
        return Version.getSdkVersion();
    }
}
