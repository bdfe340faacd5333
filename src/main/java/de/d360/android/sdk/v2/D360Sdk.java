package de.d360.android.sdk.v2;

import android.app.Activity;
import android.content.Intent;

import de.d360.android.sdk.v2.banner.D360BannerFragment;
import de.d360.android.sdk.v2.banner.Helper;
import de.d360.android.sdk.v2.banner.listener.BannerListener;
import de.d360.android.sdk.v2.interfaces.D360DeeplinkCallbackInterface;
import de.d360.android.sdk.v2.interfaces.D360OverlayCallbackInterface;
import de.d360.android.sdk.v2.push.GcmService;
import de.d360.android.sdk.v2.sdk.D360Config;
import de.d360.android.sdk.v2.sdk.Version;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.utils.ApplicationState;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import org.json.JSONException;
import org.json.JSONObject;

public class D360Sdk {

    /**
     * CRM object key for data stored for the app instance
     */
    public static final String CRM_OBJECT_APPINSTANCE = "appInstance";
    /**
     * CRM object key for data associated with the device
     */
    public static final String CRM_OBJECT_DEVICE = "device";
    /**
     * CRM object key for data stored for the person
     */
    public static final String CRM_OBJECT_PERSON = "person";
    /**
     * Flag of triggering optin event
     */
    public static final String TRIGGER_OPT_IN = "triggerOptIn";
    /**
     * Constant, define when overlay is clicked
     */
    public static final String ACTION_OVL_CLICKED = "OverlayClicked";
    /**
     * Constant, define when overlay is closed
     */
    public static final String ACTION_OVL_CLOSED = "OverlayClosed";
    /**
     * Set once the start events have been tracked; reset when the application leaves the foreground
     */
    protected static boolean appIsOpened = false;

    /**
     * Marks whether the customer app was updated.
     *
     * @param wasCustomerAppUpdated true or false
     */
    public static void customerAppIsUpdated(boolean wasCustomerAppUpdated) {
        D360SdkInternalCore.setAppIsUpdated(wasCustomerAppUpdated);
    }

    /**
     * Gets the test id of the current installation.
     *
     * @return Unique test id of the current installation.
     */
    public static String getTestId() {
        return D360SdkInternalCore.getD360SharedPreferences().getTestId();
    }

    /**
     * @return Version number of the SDK.
     */
    public static String getVersion() {
        return Version.getSdkVersion();
    }

    /**
     * Checks whether the first start event has been received.
     *
     * @return <code>true</code> if the first start state is received, otherwise <code>false</code>.
     */
    public static boolean isFirstStartAttempted() {
        return D360SdkInternalCore.getD360SharedPreferences() != null &&
                D360SdkInternalCore.getD360SharedPreferences().getAppFirstStartState() == D360SharedPreferences.APP_FIRST_START_RECEIVED;
    }

    /**
     * Allows user to know if the actual SDK overlay activity is visible.
     *
     * @return <code>true</code> if Sdk's overlay activity is visible, otherwise <code>false</code>.
     */
    public static boolean isOverlayVisible() {
        return Manager.getInstance().isRunning("overlayActivity");
    }

    /**
     * @return <code>true</code> if the SDK is started, otherwise <code>false</code>.
     */
    public static boolean isSdkStarted() {
        return D360SdkInternalCore.getApplicationContext() != null;
    }

    /**
     * Any call to each activity's onDestroy method should call this proxy-method.
     *
     * @param activity activity used for initialization and SDK steps
     */
    public static void onDestroy(Activity activity) {
        if (activity != null) D360Log.i("(D360Sdk#onDestroy()) Destroying activity: " + activity.getClass().getName());

        if (D360SdkInternalCore.getApplicationStateService() != null) {
            D360SdkInternalCore.getApplicationStateService().setActivityDestroyed(activity);
        }
        D360SdkInternalCore.resetCurrentInstance();
    }

    /**
     * Any call to each activity's onNewIntent method should call this proxy-method.
     *
     * @param activity activity used for initialization and SDK steps
     * @param intent   intent to be set
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        if (activity != null && intent != null) {
            activity.setIntent(intent);
            D360SdkInternalCore.setApplicationExtras(intent.getExtras());
            D360Log.i("(D360Sdk#onNewIntent()) Activity " + activity.getClass().getName() + " updated");
        }
    }

    /**
     * Any call to each activity's onPause method should call this proxy-method.
     *
     * @param activity activity used for initialization and SDK steps
     */
    public static void onPause(Activity activity) {
        if (activity != null) D360Log.i("(D360Sdk#onPause()) Pausing activity: " + activity.getClass().getName());
    }

    /**
     * Any call to each activity's onResume method should call this proxy-method.
     *
     * @param activity activity used for initialization and SDK steps
     */
    public static void onResume(Activity activity) {
        D360SdkInternalCore.setActivity(activity);

        if (activity != null) D360Log.i("(D360Sdk#onResume()) Resuming activity: " + activity.getClass().getName());

        if (D360SdkInternalCore.getQueue() != null) {
            D360SdkInternalCore.getQueue().start();
        }

        if (D360SdkInternalCore.getApplicationStateService() != null) {
            String state = ApplicationState.getPreviousState();

            if (!state.equals("visible") && !appIsOpened) {
                appIsOpened = true;

                D360Log.i("(D360Sdk#onStart()) Track start events");
                D360SdkInternalCore.trackStartEvents(activity);
            }
            D360SdkInternalCore.getApplicationStateService().setActivityVisible(activity);
        }

        if (D360SdkInternalCore.getD360SharedPreferences() != null &&
                !D360SdkInternalCore.getD360SharedPreferences().getInstallReferrerEventQueued()) {
            String playStoreReferrer = D360SdkInternalCore.getD360SharedPreferences().getPlayStoreReferrer();
            String installReferrerStore = D360SdkInternalCore.getD360SharedPreferences().getInstallReferrerStore();
            int playServiceVersion = GcmService.getGooglePlayServicesVersion();

            /** Enqueue the install referrer event if it has not been queued yet */
            D360SdkInternalCore.getEventsService().appInstallReferrerReceived(
                    playStoreReferrer,
                    installReferrerStore,
                    playServiceVersion
            );
        }
    }

    /**
     * Any call to each activity's onStart method should call this proxy-method.
     *
     * @param activity activity used for initialization and SDK steps
     */
    public static void onStart(Activity activity) {
        if (activity != null) D360Log.i("(D360Sdk#onStart()) Starting activity: " + activity.getClass().getName());
    }

    /**
     * Any call to each activity's onStop method should call this proxy-method.
     *
     * @param activity activity used for initialization and SDK steps
     */
    public static void onStop(Activity activity) {
        if (activity != null) D360Log.i("(D360Sdk#onStop()) Stopping activity: " + activity.getClass().getName());

        if (D360SdkInternalCore.getApplicationStateService() != null) {
            D360SdkInternalCore.getApplicationStateService().setActivityHidden(activity);

            if (!D360SdkInternalCore.getApplicationStateService().isApplicationInForeground()) {
                appIsOpened = false;
                D360SdkInternalCore.trackAppClosed();
            }
        }
        D360SdkInternalCore.resetCurrentInstance();
    }

    /**
     * Any call to each activity's onWindowFocusChange method should call this proxy-method.
     *
     * @param hasFocus Whether the window has focus.
     */
    public static void onWindowFocusChange(boolean hasFocus) {
        if (D360SdkInternalCore.getApplicationStateService() != null) {
            D360SdkInternalCore.getApplicationStateService().setWindowFocus(hasFocus);
        }
    }

    /**
     * Requests the test ID of the current installation.
     *
     * @param isFirstRun If the application is started for the first time.
     */
    public static void requestForTestId(boolean isFirstRun) {
        D360SdkInternalCore.requestTestId(isFirstRun);
    }

    /**
     * Sets the advertisement id for the current session.
     *
     * @param adid : String, Google  advertisement identifier
     */
    public static void setAdvertisementIdForCurrentSession(String adid) {
        if (D360SdkInternalCore.getGeneralAdConfig() != null) {
            D360SdkInternalCore.getGeneralAdConfig().setAdvertisementId(adid);
        }
    }

    /**
     * Sets the debug mode of the SDK.
     *
     * @param status Status of the debug mode.
     */
    public static void setDebugMode(Boolean status) {
        D360Log.DEBUG = status;
    }

    /**
     * Sets the deeplink callback.
     *
     * @param callback Deeplink callback
     */
    public static void setDeeplinkCallback(D360DeeplinkCallbackInterface callback) {
        D360SdkInternalCore.setCallback("deeplink", callback);
    }

    /**
     * Sets the overlay callback.
     *
     * @param callback Overlay callback
     */
    public static void setOverlayCallback(D360OverlayCallbackInterface callback) {
        D360SdkInternalCore.setCallback("overlay", callback);
    }

    /**
     * Tracks a custom event. The name must match <code>([A-Z])([a-zA-Z0-9])+$</code>
     * and is sent with the prefix <code>ev_</code>.
     *
     * @param eventName : Name of the event you like to use
     * @param params    : JSONObject, JSON object that contains any necessary additional information you'd like to associate with a user
     */
    public static void trackEventWithParameters(String eventName, JSONObject params) {
        if (params == null) {
            params = new JSONObject();
        }
        boolean isValid = true;

        if (!eventName.matches("([A-Z])([a-zA-Z0-9])+$")) {
            D360Log.e("360dialog", "Event name " + eventName + " is not compatible with naming convention. Please, use alpha-numeric chars, no spaces, no special chars. Name format regexp: ([A-Z])([a-zA-Z0-9])+$");
            isValid = false;
        }

        if (isValid) {
            eventName = "ev_" + eventName;

            JSONObject content = new JSONObject();

            try {
                content.put("name", eventName);
            } catch (JSONException e) {
                D360Log.d("(D360Events#trackEventWithParameters()) Unable to create valid JSON");
            }

            if (D360SdkInternalCore.getEventsService() != null) {
                D360SdkInternalCore.getEventsService().sendEvent(D360Config.getEventsUri(), "POST", params, content, false);
            }
        }
    }

    /**
     * Sets the privacy opt-in/opt-out state for event tracking.
     *
     * @param trackEvents      true if you agree to send events without notification event. false otherwise
     * @param trackNotifyEvent if this param set to true all events allowed also notification. false you agree only Push Notifications event and
     *                         not send any other events
     */
    public static void setTrackEventsState(boolean trackEvents, boolean trackNotifyEvent) {
        D360SdkInternalCore.getD360SharedPreferences().setCanTrackEvents(trackEvents);
        D360Events.getInstance().sdkDoNotTrack(trackEvents, trackNotifyEvent);
    }

    /***
     * Has no effect.
     *
     * @param sec session interval in seconds
     */
    public static void setSessionSecondInterval(long sec) {
    }

    /**
     * Starts the SDK.
     *
     * @param activity activity used for initialization and SDK steps
     */
    public static void start(Activity activity) {
        D360SdkInternalCore.init(activity);
    }

    /**
     * Starts the SDK.
     *
     * @param activity activity used for initialization and SDK steps
     * @param appId    Application identification number
     */
    public static void start(Activity activity, String appId) {
        D360SdkInternalCore.init(activity, appId);
    }

    /**
     * Used to associate the device with one or more test groups.
     *
     * @param group name of the test group
     */
    public static void subscribeToTestGroup(String group) {
        D360SdkInternalCore.getEventsService().testSubscribeToTestGroup(group);
    }

    /**
     * You may call this method to update connected crm server user info
     *
     * @param objectKey one of the CRM_OBJECT_* keys
     * @param data      data to send
     */
    public static void updateCrmData(String objectKey, JSONObject data) {
        if (objectKey == null ||
           !(objectKey.equalsIgnoreCase(CRM_OBJECT_PERSON) ||
             objectKey.equalsIgnoreCase(CRM_OBJECT_APPINSTANCE) ||
             objectKey.equalsIgnoreCase(CRM_OBJECT_DEVICE)
            )
        ) {
            return;
        }

        String uri = null;
        if (objectKey.equalsIgnoreCase(CRM_OBJECT_DEVICE)) {
            uri = D360Config.getDevicesUri(D360SdkInternalCore.getExternalStorage().getDeviceId());
        }

        if (objectKey.equalsIgnoreCase(CRM_OBJECT_APPINSTANCE)) {
            uri = D360Config.getAppInstanceUri(D360SdkInternalCore.getD360SharedPreferences().getAppInstanceId());
        }

        if (objectKey.equalsIgnoreCase(CRM_OBJECT_PERSON)) {
            uri = D360Config.getPersonUri(D360SdkInternalCore.getExternalStorage().getPersonId());
        }

        if (uri == null || data == null) {
            D360Log.e("360dialog", "Incorrect values given for D360Sdk.updateCrmData()");
        } else {
            D360SdkInternalCore.getQueue().addToHttpQueue(uri, "PATCH", data.toString());
        }
    }

    /**
     * You may call this method to update connected crm server user info
     *
     * @param objectKey one of the CRM_OBJECT_* keys
     * @param key       data key
     * @param value     data value
     */
    public static void updateCrmData(String objectKey, String key, String value) {
        if (key == null || value == null) return;

        JSONObject updateContent = new JSONObject();
        try {
            updateContent.put(key, value);
        } catch (JSONException e) {
            D360Log.e("360dialog", "Invalid data given for D360Sdk.updateCrmData()");
        }
        if (updateContent.length() > 0) {
            updateCrmData(objectKey, updateContent);
        }
    }

    public static class Ads {

        public static void displayBanner(String key, D360BannerFragment fragment) {
            displayBanner(key, fragment, null);
        }

        public static void displayBanner(String key, D360BannerFragment fragment, BannerListener bannerListener) {
            Helper.displayBanner(key, fragment, bannerListener);
        }
    }

    /**
     * This class provides access to disabling each of the privacy config fields at runtime.
     */
    public static class PrivacyConfig {

        /**
         * Privacy fields constant: hardware id
         */
        public static final String HARDWARE_ID = "HardwareId";

        /**
         * Privacy fields constant: mobile carrier name
         */
        public static final String MOBILE_CARRIER_NAME = "MobileCarrierName";

        /**
         * Privacy fields constant: mobile carrier icc
         */
        public static final String MOBILE_CARRIER_ICC = "MobileCarrierIcc";

        /**
         * Privacy fields constant: mobile carrier mcc
         */
        public static final String MOBILE_CARRIER_MCC = "MobileCarrierMcc";

        /**
         * Privacy fields constant: mobile carrier mnc
         */
        public static final String MOBILE_CARRIER_MNC = "MobileCarrierMnc";

        /**
         * Checks whether the given privacy field is tracked.
         *
         * @param fieldName - field name to check
         * @return <code>true</code> if the field is stored and tracked, otherwise <code>false</code>
         */
        public static boolean isFieldTracked(final String fieldName) {
            boolean hasField = false;

            try {
                if (D360SdkInternalCore.getD360SharedPreferences().hasPrivacyField(fieldName)) {
                    hasField = D360SdkInternalCore.getD360SharedPreferences().getPrivacyField(fieldName);
                }
            } catch (Exception e) {
                D360Log.e("(D360Sdk.PrivacyConfig#isFieldTracked()) Exception caught: " + e.getMessage());
            }

            return hasField;
        }

        /**
         * Activates or deactivates tracking of the given privacy field.
         *
         * @param fieldName field name to update
         * @param isAllowed whether the field may be tracked
         */
        public static void updateFieldTrackState(final String fieldName, final boolean isAllowed) {
            try {
                D360SdkInternalCore.PrivacySettings.updateField(fieldName, isAllowed);
            } catch (Exception e) {
                D360Log.e("(D360Sdk.PrivacyConfig#updateFieldTrackState()) Exception caught: " + e.getMessage());
            }
        }
    }
}
