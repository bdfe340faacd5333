/*
 * Forwards one install-referrer broadcast to two receivers, the D360 install receiver and then the
 * Adjust referrer receiver, so both see the same intent; a new instance of each is created for
 * every broadcast.
 */
package de.fennolia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ReferrerReceiver;

import de.d360.android.sdk.v2.broadcast.D360InstallReceiver;

public class CustomInstallReferrerReceiver extends BroadcastReceiver {

    public CustomInstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new D360InstallReceiver().onReceive(context, intent);
        new ReferrerReceiver().onReceive(context, intent);
    }
}
