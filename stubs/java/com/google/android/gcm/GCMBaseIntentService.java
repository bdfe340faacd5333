// Stand-in for the GCM client library's GCMBaseIntentService (obfuscated names as the app calls them):
// b = error, c = registered, d = unregistered (never sent here); messages go to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            if (regId != null) {
                getSharedPreferences("com.google.android.gcm", MODE_PRIVATE).edit().putString("regId", regId).commit();
                c(this, regId);
            } else {
                b(this, intent.getStringExtra("error"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void b(Context context, String errorId);

    protected abstract void c(Context context, String registrationId);

    protected abstract void d(Context context, String registrationId);
}
