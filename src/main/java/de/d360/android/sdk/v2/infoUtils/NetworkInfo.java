package de.d360.android.sdk.v2.infoUtils;

import android.content.Context;
import android.net.ConnectivityManager;

import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.Locale;

public class NetworkInfo {
    /**
     * Type of the active connection in lower case ("wifi", "mobile", ...), or null when there is
     * none or no context.
     */
    public static String getNetworkType() {
        Context context = D360SdkInternalCore.getApplicationContext();
        ConnectivityManager cm = (context == null) ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return (info == null) ? null : info.getTypeName().toLowerCase(Locale.US);
    }
}
