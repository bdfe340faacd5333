/*
 * Starts Android share flows for images: shareBitmap passes the bitmap to ImageShareTask, while
 * shareImage2 builds a chooser for an image URI that also lists every app handling ACTION_SENDTO
 * for that type as an attach-data target. Failures are logged, not thrown.
 */
package com.obnomex.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class ShareUtils {

    public static final String TAG = ShareUtils.class.getSimpleName();

    public static void shareBitmap(Activity activity, Bitmap bm, String type, int titleId) {
        // The title is resolved from the string resource id before the task starts, so an unknown
        // id throws here.
        new ImageShareTask(activity, bm, type, activity.getString(titleId)).execute((Void) null);
    }

    /**
     * Returns true once the chooser activity is started; any Throwable, such as no activity to
     * handle it, is logged and gives false.
     */
    public static boolean shareImage2(Activity activity, Uri bitmapUri, String type, String chooserTitle) {
        try {
            boolean isShare = false;

            PackageManager packageManager = activity.getPackageManager();

            Intent shareBaseIntent = new Intent(Intent.ACTION_SEND);
            Intent sendtoBaseIntent = new Intent(Intent.ACTION_SENDTO);

            shareBaseIntent.setType(type);
            shareBaseIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);

            sendtoBaseIntent.setType(type);
            sendtoBaseIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);

            Intent shareIntent = Intent.createChooser(shareBaseIntent, chooserTitle);
            // Only ACTION_SENDTO handlers are listed as extra targets; the ACTION_SEND handlers
            // come from the chooser itself.
            List<ResolveInfo> list = packageManager.queryIntentActivities(sendtoBaseIntent, 0);

            Intent[] extraIntents = new Intent[list.size()];

            for (int i = 0; i < list.size(); i++) {

                ResolveInfo resolveInfo = list.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                Intent targeted = new Intent();

                // Pins each extra intent to one component so it opens that app directly.
                targeted.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));

                // These targets receive ACTION_ATTACH_DATA, not a send, with the same type and
                // stream URI.
                targeted.setAction(Intent.ACTION_ATTACH_DATA);
                targeted.setType(type);
                targeted.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                extraIntents[i] = new Intent(targeted);
            }
            // Shown ahead of the chooser's own ACTION_SEND targets.
            shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            activity.startActivity(shareIntent);
            isShare = true;
            return isShare;
        } catch (Throwable thr) {
            Log.e(TAG, "FAILED shareImage( " + type + ": " + bitmapUri + " )", thr);
            return false;
        }
    }
}
