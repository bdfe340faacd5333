// Stand-in for the GCM client library's GCMRegistrar (obfuscated names as the app calls them). No Google
// server: registering makes a local token and hands it to the app's <package>.GCMIntentService as a
// REGISTRATION intent, which reaches GCMBaseIntentService.c (registered).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /** Checks the device (always fit here). */
    public static void a(Context context) {
    }

    /** Checks the manifest (nothing to check here). */
    public static void b(Context context) {
    }

    /** The stored registration id, or "" if there is none. */
    public static String e(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
    }

    /** Registers: a new local token goes to the app's GCMIntentService. */
    public static void a(Context context, String... senderIds) {
        Intent intent = new Intent(REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra("registration_id", UUID.randomUUID().toString());
        context.startService(intent);
    }
}
