/*
 * Holds the SDK's process-wide state in static fields: activity, application context, API keys,
 * callbacks and service singletons. The state comes from init(Activity) for an app start, or from
 * initFromService(Context) when there is no activity. On each start, init(Activity) clears the
 * per-launch values, reads resource and manifest values, fetches the service singletons and, on
 * first install, launches the overlay activity. trackStartEvents must run after init: it picks the
 * deep link, detects a notification launch and calls dispatchUiOperations. That method reports the
 * open, shows a queued overlay or runs the deep link, clears the stored notification data and
 * sends the app-opened event.
 */
package de.d360.android.sdk.v2.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import de.d360.android.sdk.v2.D360Events;
import de.d360.android.sdk.v2.D360Sdk;
import de.d360.android.sdk.v2.activities.AbstractActivityForOverlay;
import de.d360.android.sdk.v2.activities.D360DisplayOverlayActivity;
import de.d360.android.sdk.v2.activities.StandardOverlayCallback;
import de.d360.android.sdk.v2.ad.config.General;
import de.d360.android.sdk.v2.infoUtils.AppInstanceInfo;
import de.d360.android.sdk.v2.interfaces.D360DeeplinkCallbackInterface;
import de.d360.android.sdk.v2.interfaces.D360OverlayCallbackInterface;
import de.d360.android.sdk.v2.net.Queue;
import de.d360.android.sdk.v2.sdk.D360Config;
import de.d360.android.sdk.v2.sdk.Version;
import de.d360.android.sdk.v2.sdk.events.EventsPack;
import de.d360.android.sdk.v2.sdk.session.Session;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.storage.ExternalStorage;
import de.d360.android.sdk.v2.storage.db.datasource.AssetQueueDataSource;
import de.d360.android.sdk.v2.storage.db.model.AssetQueueModel;

import java.util.Date;

/**
 * Class which is responsible for sharing common functions
 * between Activity and Service instances in the application.
 */
@SuppressWarnings("unused")
public class D360SdkInternalCore {
  /*
   * =================================================================================================
   * FIELDS
   * =================================================================================================
   */
  public static AbstractActivityForOverlay ovlInstance = null;
  /**
   * Filled by init from the launching intent's extras and set back to null by resetCurrentInstance
   * at the start of every init.
   */
  public static Bundle applicationExtras = null;
  /**
   * Deep link chosen by trackStartEvents and read by dispatchUiOperations, both to run it and to
   * attach it to the app-opened event.
   */
  protected static String mDeeplink = null;
  /**
   * Subject strings accepted by setCallback; it compares them case-insensitively.
   */
  public final static String CALLBACK_OVERLAY = "overlay";
  public final static String CALLBACK_DEEPLINK = "deeplink";
  /**
   * Assigned only through setActivity; init itself never sets it.
   */
  private static Activity activity = null;
  /**
   * Assigned by init from the activity's application context, or by setApplicationContext only
   * while it is still null.
   */
  private static Context applicationContext = null;
  private static D360SharedPreferences sharedPreferencesModel = null;
  private static ExternalStorage externalStorageModel = null;
  private static Queue queueService = null;
  private static D360Events eventsService = null;
  private static ApplicationState applicationStateService = null;
  private static Session sessionService = null;
  private static String apiKey = null;
  private static String gcmSender = null;
  private static boolean requestForTestId = false;
  private static boolean appIsUpdated = false;
  private static boolean appOpenedFromNotification = false;
  /**
   * Created when the class loads, so getGeneralAdConfig never returns null and init(Activity,
   * String) can store the advertisement id before init runs.
   */
  private static General generalAdConfig = new General();
  private static D360OverlayCallbackInterface generalOverlayCallback = null;
  private static D360DeeplinkCallbackInterface deeplinkCallback = null;
  /**
   * Stays 0 unless parseXmlResources finds the manifest meta-data entry.
   */
  private static int notificationSmallIconResource = 0;

  /*
   * =================================================================================================
   * METHODS
   * =================================================================================================
   */
  private static void cancelNotification() {
    // Does nothing until an application context is stored, because it is needed to reach the
    // system notification service. It refreshes the app-instance update state and then cancels the
    // notification posted under id 101.
    if (D360SdkInternalCore.applicationContext != null) {
      // Update state of app instance
      AppInstanceInfo.checkIfAppInstanceWasUpdated();

      // Cancelling notification
      NotificationManager mNotificationManager = (NotificationManager) D360SdkInternalCore.applicationContext.getSystemService(
        Context.NOTIFICATION_SERVICE);
      mNotificationManager.cancel(101);
    }
  }



  /**
   * Returns false when no context is available, when the permission string is null or empty, or
   * when the check throws a NullPointerException. The debug flag collects the first two cases so
   * that the system call runs only when both inputs are usable.
   */
  public static Boolean checkPermission(String permission) {
    boolean debug = true, result = false;

    if (D360SdkInternalCore.getApplicationContext() == null) {
      D360Log.e("(D360SdkInternalCore#checkPermission()) " + "Application Context is null");
      debug = false;
    }
    if (permission == null || permission.isEmpty()) {
      D360Log.e("(D360SdkInternalCore#checkPermission()) " + "Null permission string");
      debug = false;
    }
    if (debug) {
      try {
        // True only if the app or its caller holds the permission, as the platform's
        // checkCallingOrSelfPermission reports it.
        result = (applicationContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
      } catch (NullPointerException e) {
        D360Log.d("(D360SdkInternalCore#checkPermission()) NullPointerException: " + e.getMessage());
      }
    }
    return result;
  }



  /**
   * Forgets the stored data of the last notification, so a later start cannot count as an indirect
   * open. The timeout is removed, the timestamp is set to 0 and all the stored campaign,
   * notification and sender ids are removed.
   */
  private static void clearIndirectOpenSavedValues(boolean isOverlay) {
    D360Log.i("(D360SdkInternalCore#clearIndirectOpenSavedValues()) Reset!");
    if (D360SdkInternalCore.getD360SharedPreferences() != null) {
      D360SdkInternalCore.getD360SharedPreferences().removeNotificationIndirectTimeout();
      D360SdkInternalCore.getD360SharedPreferences().setNotificationTimestamp(0);

      D360SdkInternalCore.getD360SharedPreferences().removeIndirectOpenCampaignId();
      D360SdkInternalCore.getD360SharedPreferences().removeIndirectOpenCampaignStepId();
      D360SdkInternalCore.getD360SharedPreferences().removeIndirectOpenCampaignFullStepId();
      D360SdkInternalCore.getD360SharedPreferences().removeIndirectOpenNotificationId();
      D360SdkInternalCore.getD360SharedPreferences().removeIndirectOpenAnnouncerNotificationId();
      D360SdkInternalCore.getD360SharedPreferences().removeIndirectOpenSenderId();
    }
    // When an overlay has just been launched from the queue (isOverlay true), the queued assets
    // are kept; otherwise the assets tagged "triggerFromNotification" are deleted as well.
    if (!isOverlay) {
      D360Log.i("(D360SdkInternalCore#clearIndirectOpenSavedValues()) Removing also assets!");
      AssetQueueDataSource.getInstance().deleteAll("triggerFromNotification");
    }
  }



  /**
   * Decides whether this start shows notification content, reports the open, then shows either a
   * queued overlay or the deep link. It always ends by clearing the notification data and sending
   * appOpened. directNotificationOpen comes from the LAUNCH_TYPE extra parsed in trackStartEvents.
   */
  private static void dispatchUiOperations(boolean directNotificationOpen) {
    boolean showAsset = false, indirectOpenExecuted = false, overlaySet = false;
    String userInteractedWith = null;

    // Indirect open counts when:
    // - indirect open is not disabled,
    // - the app was not opened directly from the notification,
    // - and the app was opened within the notification timeout.
    boolean now = (D360SdkInternalCore.isIndirectOpenDisabled()) ? false : true;
    // Both values come from shared preferences; after clearIndirectOpenSavedValues has run, the
    // timestamp reads as 0.
    long timeout = D360SdkInternalCore.getD360SharedPreferences().getNotificationIndirectTimeout();
    long timestamp = D360SdkInternalCore.getD360SharedPreferences().getNotificationTimestamp();
    long currentTimestamp = D360Date.getTimestampFromDate(new Date());

    // Assets are shown on a direct notification open, when assets are queued for the next start,
    // or on an indirect open

    if (directNotificationOpen)
      showAsset = true;

    // nextStart Event is waiting?
    AssetQueueModel record = AssetQueueDataSource.getInstance().getLastRecord("nextStart");
    // A record queued under the "nextStart" tag forces the asset path even without any
    // notification.
    if (record != null)
      showAsset = true;

    // indirect check:
    if (!directNotificationOpen && now && D360SdkInternalCore.isIndirectOpen(currentTimestamp, timestamp, timeout))
      showAsset = indirectOpenExecuted = true;

    // Every id below may be absent if clearIndirectOpenSavedValues already ran; the events are
    // sent with whatever the preferences return.
    if (showAsset) {
      // get information about notification
      String campaignId = getD360SharedPreferences().getIndirectOpenCampaignId();
      String campaignStepId = getD360SharedPreferences().getIndirectOpenCampaignStepId();
      String campaignFullStepId = getD360SharedPreferences().getIndirectOpenCampaignFullStepId();
      String notificationId = getD360SharedPreferences().getIndirectOpenNotificationId();
      String senderId = getD360SharedPreferences().getIndirectOpenSenderId();
      String announcerId = getD360SharedPreferences().getIndirectOpenAnnouncerNotificationId();
      // Example: a notification stored at timestamp 1000 and the app opened at 2500 gives 1500. If
      // the timestamp was reset to 0, the value equals the current timestamp.
      long openAfterElapsedTime = currentTimestamp - timestamp;

      D360Log.i("(D360SdkInternalCore#dispatchUiOperations()) Current Timestamp:       " + currentTimestamp);
      D360Log.i("(D360SdkInternalCore#dispatchUiOperations()) Notification Timestamp:  " + timestamp);

      // send indirect/direct open information to backend
      D360SdkInternalCore.getEventsService().ntfAppOpenedByNotification(
        notificationId, campaignId, campaignStepId, campaignFullStepId, senderId, announcerId, indirectOpenExecuted,
        openAfterElapsedTime, timeout);
      // Sent with exactly the same arguments as the app-opened-by-notification event;
      // indirectOpenExecuted tells the two kinds of open apart.
      D360SdkInternalCore.getEventsService().ntfNotificationClicked(
        notificationId, campaignId, campaignStepId, campaignFullStepId, senderId, announcerId, indirectOpenExecuted,
        openAfterElapsedTime, timeout);

      // display an overlay if available
      overlaySet = executeQueuedOverlay();
      // The deep link is tried only when no overlay was started. userInteractedWith is set even if
      // executeDeeplink declines to run the callback.
      if (!overlaySet) {
        // no overlay displayed, execute deep link if available
        executeDeeplink(mDeeplink);
        userInteractedWith = "true";
      }
    }

      // clearing indirect open in each case
    if (D360SdkInternalCore.getD360SharedPreferences() != null)
      D360SdkInternalCore.clearIndirectOpenSavedValues(overlaySet);


    // Send the deep link with event AppOpened if it was executed, or if it is a plain
    // scheme URL and no overlay was shown
    String listener = (userInteractedWith != null) ? mDeeplink : null;
    listener = (mDeeplink != null && mDeeplink.matches("^\\w+://[\\w+\\.]+$")) && !overlaySet ? mDeeplink : listener;

    String fromState = ApplicationState.getPreviousState();
    // Sent on every start that reaches dispatch, whether or not any notification content was
    // shown.
    D360SdkInternalCore.getEventsService().appOpened(fromState, listener);
  }



  /**
   * Runs the deep link callback at most once per application state. It needs a registered
   * callback, no running "overlayActivity" task, a deep link not yet executed and a non-empty
   * link; it returns true only when the callback was invoked.
   */
  public static boolean executeDeeplink(String deeplink) {
    boolean result = false;
    D360DeeplinkCallbackInterface callback = D360SdkInternalCore.getDeeplinkCallback();
    boolean deeplinkExecuted = D360SdkInternalCore.getApplicationStateService().getDeeplinkExecuted();

    if (callback != null && !Manager.getInstance().isRunning("overlayActivity") && !deeplinkExecuted) {
      if (D360String.isNotNullOrEmpty(deeplink)) {
        // The executed flag is set before the callback runs, so a call made from inside the
        // callback is already refused.
        D360SdkInternalCore.applicationStateService.setDeeplinkExecuted(true);
        D360SdkInternalCore.getDeeplinkCallback().execute(deeplink);
        result = true;
      }
    }
    return result;
  }



  /**
   * Function which gets the last queued up overlay and starts an associated content activity (if available).
   * @return true if an overlay was executed
   */
  private static boolean executeQueuedOverlay() {
    // Returns false when the queue is empty, when the record's id is 0 or negative, or when
    // "overlayActivity" is already running.
    boolean overlay = false;
    AssetQueueModel asset = null;

    // get next queued overlay
    asset = AssetQueueDataSource.getInstance().getLastRecord(null);
    if (asset != null && 0 < asset.getId()) {
      // Only execute overlay if overlayActivity is not already running
      if (!Manager.getInstance().isRunning("overlayActivity")) {
        // Start Overlay Activity
        D360Log.i("(D360SdkInternalCore#executeDeeplink()) There is waiting overlay with ID: " + asset.getId());
        // Starts the activity from the stored activity, not from the application context.
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        Intent intent = new Intent(D360SdkInternalCore.getActivity(), D360DisplayOverlayActivity.class);
        intent.putExtra("overlayId", asset.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The overlay activity gets the record id and the "displayDownloadedOverlay" action to
        // tell it which queued asset to display.
        intent.putExtra("performAction", "displayDownloadedOverlay");
        D360SdkInternalCore.getActivity().startActivity(intent);
        overlay = true;
      }
    }
    return overlay;
  }



  /**
   * This getter and the others below it only log when the value is missing; they still return
   * null, so callers must check the result.
   */
  public static Activity getActivity() {
    if (activity == null)
      D360Log.e("(D360SdkInternalCore#getActivity()) Activity instance is NULL!");
    return activity;
  }



  public static String getApiKey() {
    if (apiKey == null)
      D360Log.e("(D360SdkInternalCore#getApiKey()) ApiKey is NULL!");
    return apiKey;
  }



  public static Context getApplicationContext() {
    // Prefers the current activity, which is itself a Context, and falls back to the stored
    // application context only when no activity is set.
    Context appContext = (activity == null) ? applicationContext : activity;
    if (appContext == null)
      D360Log.e("(D360SdkInternalCore#getApplicationContext()) Application Context instance (now: Activity instance) is NULL!");
    return appContext;
  }



  public static Bundle getApplicationExtras() {
    if (applicationExtras == null)
      D360Log.e("(D360SdkInternalCore#getApplicationExtras()) Application Extras is NULL!");
    return applicationExtras;
  }



  public static ApplicationState getApplicationStateService() {
    if (applicationStateService == null)
      D360Log.e("(D360SdkInternalCore#getApplicationStateService()) Application State Service instance is NULL!");
    return applicationStateService;
  }



  /**
   * The stored application context, never the activity; SQLHelper opens the database with it.
   */
  public static Context getContext() {
    return applicationContext;
  }



  public static D360SharedPreferences getD360SharedPreferences() {
    // Fetches the singleton again when the field is null, including after initSdkServices cleared
    // it for an uninitialized store.
    if (D360SdkInternalCore.sharedPreferencesModel == null) {
      D360Log.e("(D360SdkInternalCore#getD360SharedPreferences()) Preferences instance is NULL!");
      D360SdkInternalCore.sharedPreferencesModel = D360SharedPreferences.getInstance();
    }
    return D360SdkInternalCore.sharedPreferencesModel;
  }



  public static D360DeeplinkCallbackInterface getDeeplinkCallback() {
    if (deeplinkCallback == null) {
      D360Log.e("(D360SdkInternalCore#getDeeplinkCallback()) NULL Callback given (deeplinkCallback)");
    }
    else {
      D360Log.i("(D360SdkInternalCore#getDeeplinkCallback()) Getting deeplink callback");
    }
    return D360SdkInternalCore.deeplinkCallback;
  }



  public static EventsPack getEventsPackService() {
    // The events URI from D360Config is set on the shared instance on every call, so a change of
    // environment reaches the next caller.
    EventsPack.getInstance().setUri(D360Config.getEventsUri());
    return EventsPack.getInstance();
  }



  public static D360Events getEventsService() {
    if (eventsService == null)
      D360Log.e("(D360SdkInternalCore#getEventsService()) Events Service instance is NULL!");
    return eventsService;
  }



  public static ExternalStorage getExternalStorage() {
    if (externalStorageModel == null)
      D360Log.e("(D360SdkInternalCore#getExternalStorage()) ExternalStorage instance is NULL!");
    return externalStorageModel;
  }



  public static String getGcmSender() {
    if (gcmSender == null)
      D360Log.e("(D360SdkInternalCore#getGcmSender()) GcmSender is NULL!");
    return D360SdkInternalCore.gcmSender;
  }



  public static General getGeneralAdConfig() {
    return generalAdConfig;
  }



  public static D360OverlayCallbackInterface getGeneralOverlayCallback() {
    if (generalOverlayCallback == null) {
      D360Log.e("(D360SdkInternalCore#getGeneralOverlayCallback()) NULL Callback given (generalOverlayCallback)");
    }
    else {
      D360Log.i("(D360SdkInternalCore#getGeneralOverlayCallback()) Getting overlay callback");
    }
    return D360SdkInternalCore.generalOverlayCallback;
  }



  public static int getNotificationSmallIcon() {
    return notificationSmallIconResource;
  }



  public static Queue getQueue() {
    if (queueService == null)
      D360Log.e("(D360SdkInternalCore#getQueue()) Queue instance is NULL!");
    return queueService;
  }



  public static Session getSession() {
    if (sessionService == null)
      D360Log.e("(D360SdkInternalCore#getOverlayState()) Overlay State Service instance is NULL!");
    return sessionService;
  }



  /**
   * Runs a full setup unless an activity is already set and the app is visible, in which case the
   * call only resets the per-launch values. A null activity is logged and nothing else happens.
   */
  public static void init(Activity act) {
    // Reset current instance
    D360SdkInternalCore.resetCurrentInstance();

    // Current settings
    final boolean isActivitySet = (activity != null) ? true : false;
    // Visibility is read from the state service left by an earlier init; on the first call that
    // service is null and the app counts as not visible.
    boolean isAppVisible = false;
    if (getApplicationStateService() != null)
      isAppVisible = getApplicationStateService().appIsVisible();

    if (act == null) {
      // Error - null given as activity, abort
      D360Log.e("(D360SdkInternalCore#init()) " + "Activity instance is NULL!");
    }
    else if (!isActivitySet || !isAppVisible) {
      // Activity isn't initialized yet or app is not in foreground -> init
      D360Log.i("(D360SdkInternalCore#init()) App initialization. SDK Version: " + Version.getSdkVersion());

      // Set Application Context
      D360SdkInternalCore.applicationContext = act.getApplicationContext();

      // Save the extras
      if (act.getIntent() != null && act.getIntent().getExtras() != null) {
        // Values that are not strings make getString throw ClassCastException; they are logged by
        // key and skipped.
        D360SdkInternalCore.applicationExtras = act.getIntent().getExtras();
        for (String key : D360SdkInternalCore.applicationExtras.keySet()) {
          try {
            D360Log.i("(D360SdkInternalCore#init()) Extra: " + key + " => " +
              D360SdkInternalCore.applicationExtras.getString(key));
          }
          catch (ClassCastException e) {
            D360Log.d("(D360SdkInternalCore#init()) Extra " + key +
              " containing object that can't be casted to String");
          }
        }
      }

      // Get XML parameters for Api Key and GCMSender.
      D360SdkInternalCore.parseXmlResources();

      // Initialize services
      D360SdkInternalCore.initSdkServices();

      // Without initialized preferences or an events service, the first-start check and the
      // default overlay callback are skipped.
      if (sharedPreferencesModel != null && sharedPreferencesModel.isInitialized() && eventsService != null) {
        // Check if app was started first time

        if (!sharedPreferencesModel.hasAppInstanceId()) {
          // Mark app first start as not attempted unless it is not attempted or failed already
          int state = sharedPreferencesModel.getAppFirstStartState();
          // Example: a stored state that is neither NOT_ATTEMPTED nor FAILED is reset to
          // NOT_ATTEMPTED. A FAILED state stays FAILED, and NOT_ATTEMPTED is left as it is.
          if (D360SharedPreferences.APP_FIRST_START_NOT_ATTEMPTED != state) {
            if (D360SharedPreferences.APP_FIRST_START_FAILED != state) {
              sharedPreferencesModel.setAppFirstStartState(D360SharedPreferences.APP_FIRST_START_NOT_ATTEMPTED);
            }
          }
        }

        // Check if default callback is set
        if (D360SdkInternalCore.getGeneralOverlayCallback() == null) {
          // Installs the built-in overlay callback only when the app has not registered its own.
          D360SdkInternalCore.setCallback(D360SdkInternalCore.CALLBACK_OVERLAY, new StandardOverlayCallback());
        }

        // No stored app instance id counts as the first start: the default indirect-open timeout
        // is written and the overlay activity is launched with the "firstStart" action.
        if (!sharedPreferencesModel.hasAppInstanceId()) {
          // ---------------------------------------------------------------------------------------------------------
          // App opened the first time
          // ---------------------------------------------------------------------------------------------------------
          D360Log.i("(D360SdkInternalCore#init()) " + "App opened first time!");
          setDefaultSdkValues(sharedPreferencesModel);

          D360Log.i("(D360SdkInternalCore#init()) " + "Starting Overlay Activity");
          // Start Overlay Activity
          Intent intent = new Intent(act, D360DisplayOverlayActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          intent.putExtra("performAction", "firstStart");
          act.startActivity(intent);
        }
      }
      else {
        D360Log.e("(D360SdkInternalCore#init()) " + "External Storage or SharedPreferences not initialized");
      }
    }
  }



  /**
   * The advertisement id is stored before init so that it is already in place during setup.
   */
  public static void init(Activity act, String adId) {
    D360SdkInternalCore.generalAdConfig.setAdvertisementId(adId);
    init(act);
  }



  /**
   * Used without an activity: only a first non-null context is kept, and neither the first-start
   * handling nor the default overlay callback runs.
   */
  public static void initFromService(Context context) {
    D360SdkInternalCore.setApplicationContext(context);
    D360SdkInternalCore.parseXmlResources();
    D360SdkInternalCore.initSdkServices();
  }



  /**
   * Fetches the singletons in a fixed order: config first, then application state and preferences,
   * then storage, queue, events and session. Preferences that report they are not initialized are
   * dropped to null, so callers test that field before use.
   */
  protected static void initSdkServices() {
    new D360Config();
    D360SdkInternalCore.applicationStateService = ApplicationState.getInstance();
    D360SdkInternalCore.sharedPreferencesModel = D360SharedPreferences.getInstance();

    if (!D360SdkInternalCore.sharedPreferencesModel.isInitialized()) {
      D360SdkInternalCore.sharedPreferencesModel = null;
    }

    D360SdkInternalCore.externalStorageModel = ExternalStorage.getInstance();

    // A developer-debug flag in external storage turns on the SDK's debug mode.
    if (D360SdkInternalCore.externalStorageModel.isDeveloperDebug()) {
      D360Sdk.setDebugMode(true);
    }

    D360SdkInternalCore.externalStorageModel.hasDeviceId();
    D360SdkInternalCore.externalStorageModel.hasPersonId();

    D360SdkInternalCore.queueService = Queue.getInstance();
    D360SdkInternalCore.eventsService = D360Events.getInstance();
    D360SdkInternalCore.sessionService = Session.getInstance();
    // applyCustomerValues reads preferences through the lazy getter, so it can still run after the
    // field above was set to null.
    try {
      PrivacySettings.applyCustomerValues();
    }
    catch (IllegalAccessException e) {
      D360Log.e("(D360SdkInternalCore#initSdkServices()) Exception caught: " + e.getMessage());
    }

    // Every setup, from an activity or from a service, ends by cancelling the notification.
    D360SdkInternalCore.cancelNotification();
  }



  public static boolean isAppUpdated() {
    return appIsUpdated;
  }



  private static boolean isIndirectOpen(long currentTimestamp, long notificationTimestamp, long timeout) {
    // A timeout of 0 turns indirect opens off. Example: notification at 1000, now 2500, timeout
    // 1800 gives 1500 ≤ 1800, an indirect open; at 3000 the gap is 2000 and it is not.
    return 0 != timeout && (currentTimestamp - notificationTimestamp) <= timeout;
  }



  private static boolean isIndirectOpenDisabled() {
    // Goes through the lazy preferences getter, so it asks the singleton even when the field was
    // cleared.
    return D360SdkInternalCore.getD360SharedPreferences().isIndirectOpenDisabled();
  }



  public static boolean isRequestForTestId() {
    return requestForTestId;
  }



  /**
   * Sets appOpenedFromNotification only when LAUNCH_TYPE equals "pushNotification", ignoring case.
   * Nothing here sets it back to false; resetCurrentInstance does that at the next init.
   */
  private static void parseActivityIntentExtras(Bundle extras) {
    if (extras != null) {
      for (String key : extras.keySet()) {
        String object = null;
        try {
          object = extras.getString(key);
          D360Log.i("(D360SdkInternalCore#parseActivityIntentExtras()) Extra: " + key + " => " + object);
        }
        catch (ClassCastException e) {
          D360Log.d("(D360SdkInternalCore#parseActivityIntentExtras()) Extra " + key +
            " containing object that can't be casted to String");
        }
        if (object != null) {
          if (key.equals("LAUNCH_TYPE") && object.equalsIgnoreCase("pushNotification")) {
            // App opened from notification
            if (!appOpenedFromNotification) {
              appOpenedFromNotification = true;
            }
          }
        }
      }
    }
  }



  /**
   * This method reads the API Key, GCMSender and optional app environment from the string resources,
   * and the small notification icon from the meta-data in AndroidManifest.xml.
   */
  protected static void parseXmlResources() {
    if (D360SdkInternalCore.applicationContext == null) {
      D360Log.e("(D360SdkInternalCore#init()) ApplicationContext instance is NULL!");
    }
    else {
      // Each resource id is looked up by name in the app's own package, so the host app supplies
      // these string resources.
      int apiKeyId = D360SdkInternalCore.applicationContext.getResources().getIdentifier(
        "api_key", "string", D360SdkInternalCore.applicationContext.getPackageName());
      int gcmSenderId = D360SdkInternalCore.applicationContext.getResources().getIdentifier(
        "gcm_sender", "string", D360SdkInternalCore.applicationContext.getPackageName());
      int appEnvId = D360SdkInternalCore.applicationContext.getResources().getIdentifier(
        "app_env", "string", D360SdkInternalCore.applicationContext.getPackageName());

      try {
        D360SdkInternalCore.apiKey = D360SdkInternalCore.applicationContext.getResources().getString(apiKeyId);
      }
      catch (ClassCastException e) {
        D360Log.e("(D360SdkInternalCore#parseXmlResources()) " + "Critical Error: XML field api_key must be typeof String");
      }
      try {
        D360SdkInternalCore.gcmSender = D360SdkInternalCore.applicationContext.getResources().getString(gcmSenderId);
      }
      catch (ClassCastException e) {
        D360Log.e("(D360SdkInternalCore#parseXmlResources()) " + "Critical Error: XML field gcm_sender must be typeof String");
      }

      // Optional app environment
      String appEnv = null;
      // app_env is optional: it is read only when the lookup found it, and only a non-null value
      // changes the config environment.
      if (appEnvId > 0) {
        try {
          appEnv = D360SdkInternalCore.applicationContext.getResources().getString(appEnvId);
        }
        catch (ClassCastException e) {
          D360Log.d("(D360SdkInternalCore#parseXmlResources()) " + "Warning: XML field app_env must be typeof String");
        }
        if (appEnv != null) {
          D360Config.setEnv(appEnv);
        }
      }

      // Get small notification icon if available
      String NOTIFICATION_ICON_ID = "d360_small_notification_icon";
      try {
        ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(
          applicationContext.getPackageName(), PackageManager.GET_META_DATA);
        // Manifest meta-data may be missing altogether; a missing entry leaves the icon resource
        // at 0.
        Object icon = (ai.metaData != null) ? ai.metaData.get(NOTIFICATION_ICON_ID) : null;
        if (icon != null) {
          // A meta-data value that is not an Integer throws ClassCastException here, which the
          // second catch logs.
          notificationSmallIconResource = (Integer) icon;
          D360Log.i("(D360SdkInternalCore#parseXmlResources()) Custom small notification icon set to resourceId: " + icon);
        }
      } catch (PackageManager.NameNotFoundException e) {
        D360Log.e("(D360SdkInternalCore#parseXmlResources()) " + "Can't get metadata from AndroidManifest.xml");
      }
      catch (ClassCastException e) {
          D360Log.e("(D360SdkInternalCore#parseXmlResources()) " + "Error! Value of " + NOTIFICATION_ICON_ID + " probably " +
            "is not a drawable resource!");
      }
    }
  }



  public static void requestTestId(boolean enabled) {
    // Only stores the flag; isRequestForTestId returns it to other parts of the SDK.
    requestForTestId = enabled;
  }



  public static void resetCurrentInstance() {
    // Clears the notification-launch flag, the overlay asset file name and the saved extras before
    // each init, so none of them carries over from an earlier launch.
    appOpenedFromNotification = false;
    D360DisplayOverlayActivity.assetFilename = null;
    D360SdkInternalCore.applicationExtras = null;
  }



  public static void setActivity(Activity act) {
    // Cancels the notification before storing the activity. A null activity keeps the previous one
    // in place.
    cancelNotification();
    if (act != null) {
      D360Log.i("(D360SdkInternalCore#setActivity()) Setting activity " + act.getClass());
      D360SdkInternalCore.activity = act;
    }
  }



  public static void setAppIsUpdated(boolean updated) {
    appIsUpdated = updated;
  }



  public static void setApplicationContext(Context context) {
    // The first non-null context stays in place; later calls only log.
    if (D360SdkInternalCore.applicationContext == null) {
      if (context != null) {
        D360Log.i("(D360SdkInternalCore#setApplicationContext()) " + "Setting application context (was null)");
        D360SdkInternalCore.applicationContext = context;
      }
      else {
        D360Log.e("(D360SdkInternalCore#setApplicationContext()) " + "Received application context is null!!!");
      }
    }
    else {
      D360Log.i("(D360SdkInternalCore#setApplicationContext()) " + "Application context already set");
    }
  }



  public static void setApplicationExtras(Bundle extras) {
    D360SdkInternalCore.applicationExtras = extras;
  }



  /**
   * This function sets callback in running application for given subject (overlay or deeplink).
   * @param subject  callback subject, CALLBACK_OVERLAY or CALLBACK_DEEPLINK
   * @param callback Callback object to set (or null to reset)
   */
  public static void setCallback(String subject, Object callback) {
    try {
      // Each cast happens before its assignment, so a callback of the wrong type leaves the stored
      // callback unchanged and is only logged. Passing null clears the matching callback.
      if (subject.equalsIgnoreCase(D360SdkInternalCore.CALLBACK_OVERLAY)) {
        D360SdkInternalCore.generalOverlayCallback = (D360OverlayCallbackInterface)callback;
      }
      if (subject.equalsIgnoreCase(D360SdkInternalCore.CALLBACK_DEEPLINK)) {
        D360SdkInternalCore.deeplinkCallback = (D360DeeplinkCallbackInterface)callback;
      }
    } catch (ClassCastException e) {
      D360Log.e("(D360SdkInternalCore#setCallback()) Illegal callback used in setCallback, subject: " + subject);
    }
  }



  private static void setDefaultSdkValues(D360SharedPreferences sharedPreferencesModel) {
    // Called only on first start, with a default indirect-open timeout of 1800.
    sharedPreferencesModel.setDefaultIndirectOpenTimeout(1800);
  }



  public static void trackAppClosed() {
    // Does nothing until initSdkServices has set the events service.
    if (D360SdkInternalCore.getEventsService() != null) {
      String fromState = ApplicationState.getPreviousState();
      D360SdkInternalCore.getEventsService().appClosed(fromState);
    }
  }



  public static void trackStartEvents(Activity act) {
    // Needs external storage and preferences; without them no deep link, extras or dispatch are
    // handled.
    if (D360SdkInternalCore.getExternalStorage() != null && D360SdkInternalCore.getD360SharedPreferences() != null) {
      D360Log.i("(D360SdkInternalCore#trackStartEvents()) " + "Method invoked");
      // The deep link stored in preferences is taken first, so that a link in the intent data can
      // replace it.
      String deeplink = D360SdkInternalCore.getD360SharedPreferences().popDeeplink();

      // Deep link is passed by shared preferences or by the intent data.
      // The deep link from the intent data has higher priority.

      if ((act.getIntent() != null && act.getIntent().getDataString() != null)) {
        D360Log.i("(D360SdkInternalCore#trackStartEvents()) " + " Got URL deeplink!");
        deeplink = act.getIntent().getDataString();
        // A link in the intent data makes this start a link open and not a notification open, so
        // the stored notification data and the queued notification assets are cleared.
        clearIndirectOpenSavedValues(false);
      }
      D360Log.i("(D360SdkInternalCore#trackStartEvents()) Deeplink: " + deeplink);

      // Stored in a static field because dispatchUiOperations reads it there rather than as an
      // argument.
      mDeeplink = deeplink;

      // Get extras from intent.
      parseActivityIntentExtras(act.getIntent() != null ? act.getIntent().getExtras() : null);

      // Dispatch all ui operations
      dispatchUiOperations(appOpenedFromNotification);
    }
    else {
      D360Log.e("(D360Sdk#trackStartEvents()) External Storage or Shared Preferences instance is NULL!");
    }
  }



  /**
   * Class for working with privacy settings
   */
  public static class PrivacySettings {
    /*
     * =================================================================================================
     * FIELDS
     * =================================================================================================
     */

    // List of fields for which customer can set privacy settings

    public static boolean hardwareId = false;
    /**
     * These defaults are written to preferences only for fields that have no stored value yet, so
     * the first value stored for a field is kept.
     */
    public static boolean mobileCarrierIcc = false;    // international code
    public static boolean mobileCarrierMcc = false;    // country
    public static boolean mobileCarrierMnc = false;    // provider
    public static boolean mobileCarrierName = false;

    /*
     * =================================================================================================
     * METHODS
     * =================================================================================================
     */

    /**
     * Applies customer's privacy settings from static values from this class.
     * @throws IllegalAccessException if shared preferences are not available
     */
    public static void applyCustomerValues() throws IllegalAccessException {
      // Throws only if the lazy getter still yields no preferences instance; initSdkServices
      // catches the exception and logs it.
      if (D360SdkInternalCore.getD360SharedPreferences() == null) throw new IllegalAccessException("You can't use internal " +
        "SDK method outside of SDK, before it init");

      // HARDWARE ID
      if (!D360SdkInternalCore.getD360SharedPreferences().hasPrivacyField("HardwareId"))
        D360SdkInternalCore.getD360SharedPreferences().setPrivacyField("HardwareId", hardwareId);

      // MOBILE CARRIER (international code)
      if (!D360SdkInternalCore.getD360SharedPreferences().hasPrivacyField("MobileCarrierIcc"))
        D360SdkInternalCore.getD360SharedPreferences().setPrivacyField("MobileCarrierIcc", mobileCarrierIcc);

      // MOBILE CARRIER (country)
      if (!D360SdkInternalCore.getD360SharedPreferences().hasPrivacyField("MobileCarrierMcc"))
        D360SdkInternalCore.getD360SharedPreferences().setPrivacyField("MobileCarrierMcc", mobileCarrierMcc);

      // MOBILE CARRIER (provider)
      if (!D360SdkInternalCore.getD360SharedPreferences().hasPrivacyField("MobileCarrierMnc"))
        D360SdkInternalCore.getD360SharedPreferences().setPrivacyField("MobileCarrierMnc", mobileCarrierMnc);

      // MOBILE CARRIER (name)
      if (!D360SdkInternalCore.getD360SharedPreferences().hasPrivacyField("MobileCarrierName"))
        D360SdkInternalCore.getD360SharedPreferences().setPrivacyField("MobileCarrierName", mobileCarrierName);
    }

    /**
     * Updates the static value of a privacy field.
     *
     * @param fieldName Name of privacy field. To get available list of fields see {@link PrivacySettings#applyCustomerValues}
     * @param value     Value of privacy field.
     */
    public static void updateField(String fieldName, boolean value) {
      // Names match case-insensitively and unknown names are ignored. Only the static value
      // changes; it reaches preferences at the next applyCustomerValues, and only for a field with
      // no stored value.
      if(fieldName.equalsIgnoreCase("HardwareId")) hardwareId = value;
      if(fieldName.equalsIgnoreCase("MobileCarrierIcc")) mobileCarrierIcc = value;
      if(fieldName.equalsIgnoreCase("MobileCarrierMcc")) mobileCarrierMcc = value;
      if(fieldName.equalsIgnoreCase("MobileCarrierMnc")) mobileCarrierMnc = value;
      if(fieldName.equalsIgnoreCase("MobileCarrierName")) mobileCarrierName = value;
    }
  }
}
