/*
 * Records an install referrer. When the broadcast's extras carry a "referrer" value, it saves that
 * value, a fixed store name and a cleared queued flag in the SDK's shared preferences.
 */
package de.d360.android.sdk.v2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

public class D360InstallReceiver extends BroadcastReceiver {

	public static final String GOOGLE_PLAY_STORE = "Google Play Store";

	public void onReceive(Context context, Intent intent) {
		D360Log.i("(D360InstallReceiver#onReceive())" + "---> Install receiver started");
		try {
			D360Log.i("(D360InstallReceiver#onReceive())" + "Install Receiver dispatched");
			Bundle extras = null;
			// The core is initialized before the preferences are read below. With a null context
			// the extras stay null and nothing is stored.
			if (context != null) {
				D360SdkInternalCore.initFromService(context);
				extras = intent.getExtras();
			}
			if (extras != null && extras.containsKey("referrer")) {
				String referrer = extras.getString("referrer");
				if (D360SdkInternalCore.getD360SharedPreferences() != null) {
					D360SdkInternalCore.getD360SharedPreferences().setPlayStoreReferrer(referrer);
					D360SdkInternalCore.getD360SharedPreferences().setInstallReferrerEventQueued(false);
					D360SdkInternalCore.getD360SharedPreferences().setInstallReferrerStore(GOOGLE_PLAY_STORE);
				}
			}
		} catch (Exception e) {
			// Every failure is logged and swallowed, so the broadcast never ends with an
			// exception.
			D360Log.e("(D360InstallReceiver#onReceive())exception: " + e.getMessage());
		}
	}

}
