// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, which no
// registry serves), with the obfuscated member names the d360 SDK calls. It talks to no server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** getInstance */
    public static GoogleCloudMessaging a(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Message type of a received intent: its "message_type" extra, "gcm" when absent. */
    public String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    /** register: a token made on the device, the same for one app and sender set. */
    public String a(String... senderIds) throws IOException {
        StringBuilder key = new StringBuilder(context.getPackageName());
        for (String senderId : senderIds) {
            key.append(':').append(senderId);
        }
        return UUID.nameUUIDFromBytes(key.toString().getBytes("UTF-8")).toString();
    }
}
