/*
 * Runs the actions an overlay can request. openDeeplink and triggerOptIn hand a string to the SDK
 * core, and openUrl starts a VIEW activity for the URL from the application context.
 */
package de.d360.android.sdk.v2.sdk.overlay;

import android.content.Intent;
import android.net.Uri;

import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

public class Actions {
    public static final String ACTION_OPEN_DEEPLINK     = "openDeeplink";
    public static final String ACTION_OPEN_URL          = "openUrl";
    public static final String ACTION_TRIGGER_OPT_IN    = "triggerOptIn";



    public static void openDeeplink(String deeplink){
        D360SdkInternalCore.executeDeeplink(deeplink);
    }



    public static void openUrl(String url){


        D360Log.i("(Actions#openUrl()) URL: " + url);

        Intent intent = null;
        if(url != null){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK  );
        }

        // A null URL or a missing context makes the call do nothing beyond the first log line.
        if(intent != null && D360SdkInternalCore.getApplicationContext() != null) {

            D360Log.i( "(Actions#openUrl()) Open URL in application context");
            D360SdkInternalCore.getApplicationContext().startActivity(intent);
        }
    }



    public static void triggerOptIn(){
        Actions.openDeeplink(Actions.ACTION_TRIGGER_OPT_IN);
    }

}
