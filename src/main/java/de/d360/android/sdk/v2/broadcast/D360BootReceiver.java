/*
 * On a broadcast, initializes the SDK core from the given context. When preferences and the events
 * service are both available and an app instance id is stored, it reports the stored device-info
 * hash to the events service.
 */
package de.d360.android.sdk.v2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

public class D360BootReceiver extends BroadcastReceiver{

	public void onReceive(Context context, Intent intent) {
		D360SdkInternalCore.initFromService(context);

        if(D360SdkInternalCore.getD360SharedPreferences()!=null && D360SdkInternalCore.getEventsService()!=null){
            if (D360SdkInternalCore.getD360SharedPreferences().hasAppInstanceId()) {
                String hashPayload = D360SdkInternalCore.getD360SharedPreferences().getDeviceInfoHash();
                D360SdkInternalCore.getEventsService().appReportHardwareConfig(hashPayload);
            }
        }
	}
}
