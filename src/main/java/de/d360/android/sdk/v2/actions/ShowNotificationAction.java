/*
 * Builds and posts a campaign push notification from a parsed payload, and records what is needed
 * later to attribute app opens to it. parse() fills the text, action and icon fields from the
 * payload, and validate() checks them. execute() then works out the indirect-open window, builds
 * the notification with its tap intent, dismiss intent and optional large icon, and posts it only
 * while the app is in the background. Deeplink and indirect-open data go to shared preferences
 * only after the notification is actually posted.
 */
package de.d360.android.sdk.v2.actions;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.d360.android.sdk.v2.net.D360RequestService;
import de.d360.android.sdk.v2.net.FileDownloader;
import de.d360.android.sdk.v2.utils.D360Date;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowNotificationAction extends AbstractCampaignAction {

  public static final String ACTION_OPEN_URL = "openUrl";
  public static final String ACTION_OPEN_DEEPLINK = "openDeeplink";
  public static final int MAX_BIG_ICON_DIMENSION = 1024;
  /**
   * A fixed id makes each newly posted notification replace the previous one from this class
   * rather than stack.
   */
  public static final int NOTIFICATION_ID = 101;
  public static final String LAUNCH_TYPE_PUSH_NOTIFICATION = "pushNotification";

  private String subject = null;
  private String message = null;
  private String assetAction = null;
  private String assetValue = null;
  private String customBigIcon = null;
  /**
   * Zero means no indirect-open window. A non-zero payload value is kept as is, while zero is
   * filled in by setupIndirectOpenTime().
   */
  private long indirectOpenTime = 0;

  public ShowNotificationAction(JSONObject jsonEntry, JSONObject context) {
    super(jsonEntry, context);
  }

  /**
   * Returns false for a null builder, a missing notification service or a visible app. In any of
   * those cases execute() writes nothing to preferences.
   */
  protected boolean showNotification(NotificationCompat.Builder notification) {

    if (notification == null) {
      return false;
    }

    NotificationManager notificationManager = (NotificationManager) D360SdkInternalCore
        .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return false;
    }

    // When the application state service is null this is false, so the notification is not shown.
    boolean applicationInBackground =
        D360SdkInternalCore.getApplicationStateService() != null
            && !D360SdkInternalCore.getApplicationStateService()
                .isApplicationInForeground();

    if (!applicationInBackground) {
      D360Log.i("(ShowNotificationAction#showNotification()) "
          + "Not displaying notification, because application is currently visible to user");
      return false;
    }

    notificationManager.notify(NOTIFICATION_ID, notification.build());
    return true;
  }

  /**
   * The dismiss intent goes to D360RequestService with the campaign identifiers, so that swiping
   * the notification away can be reported.
   */
  private PendingIntent setupCancelIntent() {

    Intent notifierIntent =
        new Intent(D360SdkInternalCore.getApplicationContext(), D360RequestService.class);
    notifierIntent.putExtra("action", "notification:cancel");
    notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (senderId != null) {
      notifierIntent.putExtra("senderId", senderId);
    }
    if (assetId != null) {
      notifierIntent.putExtra("notificationId", assetId);
    }
    if (campaignId != null) {
      notifierIntent.putExtra("campaignId", campaignId);
    }
    if (campaignStepId != null) {
      notifierIntent.putExtra("campaignStepId", campaignStepId);
    }
    if (fullCampaignStepId != null) {
      notifierIntent.putExtra("campaignFullStepId", fullCampaignStepId);
    }
    if (announcerNotificationId != null) {
      notifierIntent.putExtra("announcerNotificationId", announcerNotificationId);
    }

    // With request code 0 and FLAG_CANCEL_CURRENT, an earlier matching pending intent is cancelled
    // and replaced, so the extras delivered are those of the latest notification.
    PendingIntent cancelServicePendingIntent =
        PendingIntent.getService(D360SdkInternalCore.getApplicationContext(), 0, notifierIntent,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    return cancelServicePendingIntent;
  }

  /**
   * Returns null when no intent can be built, for example openUrl with a null assetValue.
   * setupNotification() then builds no notification.
   */
  private PendingIntent setupNotificationIntent() {
    PendingIntent notificationIntent = null;

    Intent intent = null;
    PackageManager packageManager =
        D360SdkInternalCore.getApplicationContext()
            .getPackageManager();

    // For openUrl the tap opens the URL with ACTION_VIEW. Every other action, including
    // openDeeplink, launches the host app's own launch activity.
    if (ACTION_OPEN_URL.equalsIgnoreCase(assetAction)) {
      if (assetValue != null) {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(assetValue));
      }
    } else {
      if (packageManager != null) {
        intent =
            packageManager.getLaunchIntentForPackage(D360SdkInternalCore
                .getApplicationContext().getPackageName());
      }
    }

    if (intent != null) {

      // The deeplink rides on the launch intent as an extra, and storeToSharedPreferences() also
      // keeps a copy after the notification is posted.
      if (ACTION_OPEN_DEEPLINK.equalsIgnoreCase(assetAction)
          && assetValue != null) {
        intent.putExtra(ACTION_OPEN_DEEPLINK, assetValue);
      }

      intent.putExtra("LAUNCH_TYPE", LAUNCH_TYPE_PUSH_NOTIFICATION);

      if (senderId != null) {
        intent.putExtra("senderId", senderId);
      }
      if (assetId != null) {
        intent.putExtra("notificationId", assetId);
      }
      if (campaignId != null) {
        intent.putExtra("campaignId", campaignId);
      }
      if (campaignStepId != null) {
        intent.putExtra("campaignStepId", campaignStepId);
      }
      if (fullCampaignStepId != null) {
        intent.putExtra("campaignFullStepId", fullCampaignStepId);
      }

      notificationIntent =
          PendingIntent.getActivity(D360SdkInternalCore.getApplicationContext(), 0, intent,
              PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    return notificationIntent;
  }

  /**
   * Downloads the icon to a file, checks its size before decoding it fully, and deletes the file
   * afterwards whether or not it was accepted.
   */
  private Bitmap setupBigIcon() {
    Bitmap bitmap = null;

    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        || (customBigIcon == null)
        || (customBigIcon.length() <= 10)) {
      return null;
    }

    String customBigIconFilepath = (new FileDownloader(customBigIcon)).download();

    if (customBigIconFilepath != null) {
      File customBigIconFile = new File(customBigIconFilepath);
      D360Log.i("(ShowNotificationAction#setupBigIcon()) customBigIcon file size: "
          + customBigIconFile.length());

      BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
      // Only the width and height are read here, so an oversized image is never fully loaded into
      // memory.
      bitmapOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(customBigIconFilepath, bitmapOptions);
      D360Log.i("(ShowNotificationAction#setupBigIcon()) customBigIcon dimension: "
          + bitmapOptions.outWidth + "x" + bitmapOptions.outHeight);

      // Both sides must be at most 1024 pixels and the file at most 524288 bytes (512 KiB). For
      // example, a 1200x800 image is rejected and the notification is shown without a large icon.
      if ((MAX_BIG_ICON_DIMENSION >= bitmapOptions.outWidth)
          && (MAX_BIG_ICON_DIMENSION >= bitmapOptions.outHeight)
          && (customBigIconFile.length() <= 524288L)) {
        bitmap = BitmapFactory.decodeFile(customBigIconFilepath);
      }

      customBigIconFile.delete();
    }

    return bitmap;
  }

  /**
   * All three helpers run before the builder is created, so the icon download happens even when
   * there turns out to be no content intent. A null return means nothing is shown.
   */
  private NotificationCompat.Builder setupNotification() {
    NotificationCompat.Builder notification = null;

    PendingIntent notificationIntent = setupNotificationIntent();
    PendingIntent cancelIntent = setupCancelIntent();
    Bitmap customBigIconBitmap = setupBigIcon();

    int notificationSmallIcon = D360SdkInternalCore.getNotificationSmallIcon();
    // A configured small icon of 0 means none was set, so the application's own icon is used
    // instead.
    if (notificationSmallIcon == 0
        && D360SdkInternalCore.getApplicationContext() != null) {
      notificationSmallIcon =
          D360SdkInternalCore.getApplicationContext()
              .getApplicationInfo().icon;
    }

    if (notificationIntent != null) {
      notification =
          new NotificationCompat.Builder(D360SdkInternalCore.getApplicationContext())
              .setSmallIcon(notificationSmallIcon).setContentTitle(subject)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
              .setContentText(message);
      notification.setContentIntent(notificationIntent);

      if (cancelIntent != null) {
        D360Log.i("(ShowNotificationAction#setupNotification()) "
            + "Attaching CANCEL INTENT handler");
        notification.setDeleteIntent(cancelIntent);
      }

      if (customBigIconBitmap != null) {
        notification.setLargeIcon(customBigIconBitmap);
      }

      // Auto-cancel removes the notification when it is tapped.
      notification.setAutoCancel(true);
    }

    return notification;
  }

  /**
   * Order of precedence is a non-zero value from the payload, then the campaign context's value,
   * then the stored default that UpdateIndirectOpenConfig writes.
   */
  private void setupIndirectOpenTime() {
    if (ACTION_OPEN_URL.equalsIgnoreCase(assetAction)) {
      // URL actions are not tracked as indirect opens
      indirectOpenTime = 0;
    } else {
      if (0 == indirectOpenTime && context.has("indirectOpenTime")) {
        indirectOpenTime = context.optLong("indirectOpenTime");
        D360Log.i("(ShowNotificationAction#setupIndirectOpenTime()) "
            + "Indirect open time set from campaign payload");
      }

      if (0 == indirectOpenTime) {
        D360Log.i("(ShowNotificationAction#setupIndirectOpenTime()) "
            + "Default indirect open time used");
        indirectOpenTime =
            D360SdkInternalCore
                .getD360SharedPreferences()
                .getDefaultIndirectOpenTimeout();
      }
    }
  }

  /**
   * Runs only after a successful post. The indirect-open fields are written together with the
   * current timestamp, so a later app open can be matched against the window and the stored ids.
   */
  private void storeToSharedPreferences() {
    if (ACTION_OPEN_DEEPLINK.equalsIgnoreCase(assetAction)
        && assetValue != null) {
      D360SdkInternalCore.getD360SharedPreferences().setDeeplink(assetValue);
    }

    // A zero window, which openUrl always yields, leaves the previous indirect-open data
    // untouched.
    if (0 != indirectOpenTime) {
      long notificationTimestamp =
          D360Date.getTimestampFromDate(new Date());
      D360SdkInternalCore.getD360SharedPreferences().setNotificationIndirectTimeout(
          indirectOpenTime);
      D360SdkInternalCore.getD360SharedPreferences().setNotificationTimestamp(
          notificationTimestamp);

      D360SdkInternalCore.getD360SharedPreferences().setIndirectOpenCampaignId(campaignId);
      D360SdkInternalCore.getD360SharedPreferences().setIndirectOpenCampaignStepId(
          campaignStepId);
      D360SdkInternalCore.getD360SharedPreferences().setIndirectOpenCampaignFullStepId(
          fullCampaignStepId);
      D360SdkInternalCore.getD360SharedPreferences().setIndirectOpenNotificationId(assetId);
      D360SdkInternalCore.getD360SharedPreferences().setIndirectOpenSenderId(senderId);
      D360SdkInternalCore.getD360SharedPreferences().setIndirectOpenAnnouncerNotificationId(
          announcerNotificationId);
    }
  }

  @Override
  public boolean execute() {

    // The window must be resolved before posting, because storeToSharedPreferences() reads it
    // afterwards.
    setupIndirectOpenTime();

    if (showNotification(setupNotification())) {
      storeToSharedPreferences();
    }

    // Reports success even when the notification was not shown, for example because the app was in
    // the foreground.
    return true;
  }

  @Override
  public boolean parse() {
    boolean parsed = super.parse();

    if (parsed && payload != null) {
      subject = payload.optString("subject", null);
      message = payload.optString("message", null);
      assetAction = payload.optString("assetAction", null);
      assetValue = payload.optString("assetValue", null);
      customBigIcon = payload.optString("customBigIcon", null);
      // optLong yields 0 when the key is missing, which lets setupIndirectOpenTime() fall back to
      // the context or the default.
      indirectOpenTime = payload.optLong("indirectOpenTime");

      notificationId = assetId;
    }

    // The id is copied into the shared context whenever it is set, even if parsing failed, so that
    // later steps can read it.
    if (notificationId != null) {
      try {
        context.put("notificationId", notificationId);
      } catch (JSONException e) {
        D360Log.w("ShowNotificationAction::parse() can't add notificationId to context");
      }
    }

    return parsed;
  }

  @Override
  public boolean validate() {
    // A notification needs the notification asset type plus both a subject and a message. A
    // missing subject or message fails validation regardless of asset type.
    boolean valid = "notification".equals(assetType);

    if (subject == null || message == null) {
      valid = false;
    }

    return valid;
  }
}
