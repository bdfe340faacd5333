package de.a.a.util;

import android.content.Context;

import java.util.UUID;

/** A random id made once per installation and kept in the SDK's preferences. */
final class Installation {

    static String id(Context context) {
        String id = PreferenceStore.getString(context, "installationId");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            PreferenceStore.putString(context, "installationId", id);
        }
        return id;
    }
}
