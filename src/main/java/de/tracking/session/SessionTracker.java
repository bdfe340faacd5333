package de.tracking.session;

import android.content.Context;

import java.lang.ref.WeakReference;

import de.a.a.a.upload.MeasurePointTask;
import de.a.a.a.upload.ParticipantFetchTask;
import de.a.a.network.ApiClient;
import de.a.a.util.LockChecker;
import de.a.a.util.Logger;
import de.a.a.util.PreferenceStore;
import de.talrora.sdk.LogLevel;

/**
 * Entry point of the survey SDK. initSession keeps the context (an Activity, since the invitation is
 * a dialog) and the app identifier; startSession resends queued measure points and, unless the user
 * is locked, asks the server whether to show the invitation.
 */
public final class SessionTracker {
    private static WeakReference<Context> context;

    public static void initSession(Context context, String appIdentifier, boolean debug) {
        SessionTracker.context = new WeakReference<>(context);
        PreferenceStore.putString(context, "appIdentifier", appIdentifier);
        Logger.logLevel = debug ? LogLevel.ON : LogLevel.OFF;
    }

    public static void startSession() {
        Context context = SessionTracker.context != null ? SessionTracker.context.get() : null;
        if (context == null) {
            return;
        }
        new MeasurePointTask().execute(context);
        if (!LockChecker.isLocked(context)) {
            new ParticipantFetchTask(context, new ApiClient(context)).execute();
        }
    }
}
