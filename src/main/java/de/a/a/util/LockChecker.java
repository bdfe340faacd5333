package de.a.a.util;

import android.content.Context;

import java.util.Date;

public final class LockChecker {

    private static final String TAG = LockChecker.class.getCanonicalName();

    /**
     * Checks if main modal isn't allowed to show up at the moment.
     *
     * @param context Context to use for retrieving last modal closing time.
     * @return <code>true</code> if modal isn't allowed to show up at the moment,
     * <code>false</code> otherwise.
     */
    public static boolean isLocked(Context context) {
        // Both values are epoch milliseconds. A missing key reads as 0.
        long lockedTime = PreferenceStore.getLong(context, "doNotAskUntil");
        Date date = new Date(lockedTime);
        String dateText = date.toString();
        Logger.debug(TAG, "Lock Date: " + dateText);
        boolean locked = false;

        long optionalTime = PreferenceStore.getLong(context, "optOutBlockingTime");

        long now = System.currentTimeMillis();
        // Locked while doNotAskUntil + optOutBlockingTime is still in the future. Example: 1000 +
        // 500 = 1500, so at now = 1200 it is locked and at now = 1600 it is not. With both keys
        // absent the sum is 0 and it is never locked.
        long compareTime = lockedTime + optionalTime;
        if (compareTime > now) {
            locked = true;
            date = new Date(lockedTime + optionalTime);
            Logger.debug(TAG, "User is locked until " + date.toString());
        }
        return locked;
    }
}
