/*
 * Persists the SDK's settings and state in one private Android SharedPreferences file through a
 * lazily created singleton. The constructor fetches the application Context from
 * D360SdkInternalCore. If that Context is null, the isInitialized flag stays false, every read
 * returns its type's default (false, 0, 0L or null), and every write does nothing. Public getters
 * and setters map each setting to a key constant and pass through private typed helpers. Those
 * helpers open a fresh editor and commit each change by itself. Most setters treat null, zero or a
 * negative value as "clear" and remove the key, so the matching getter then returns its default.
 */
package de.d360.android.sdk.v2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import de.d360.android.sdk.v2.infoUtils.AppInstanceInfo;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

/**
 * Wrapper for Android Shared Preferences
 */
public class D360SharedPreferences {

    /**
     * Key names inside the preferences file. Renaming one orphans any value already stored on
     * devices under the old name.
     */
    public static final String KEY_INSTALL_ID = "installId";
    public static final String KEY_DEVICE_INFO_HASH = "deviceInfoHash";
    public static final String KEY_APP_INSTANCE_HASH = "appInstanceHash";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_CUSTOMER_NAME = "customerName";
    public static final String KEY_GCM_REGISTRATION_TIME = "gcmRegistrationTime";
    public static final String KEY_GCM_REGISTRATION_ID = "gcmRegistrationId";
    public static final String KEY_WINDOW_SIZE = "windowSize";
    public static final String KEY_NOTIFICATION_TIMESTAMP = "notificationTimestamp";
    public static final String KEY_NOTIFICATION_INDIRECT_TIMEOUT = "notificationIndirectTime";
    public static final String KEY_INDIRECT_OPEN_DISABLED = "indirectOpenDisabled";
    public static final String KEY_DEFAULT_INDIRECT_OPEN_TIMEOUT = "defaultIndirectOpenTimeout";
    public static final String KEY_DEFAULT_HTTP_TIMEOUT_MILLIS = "defaultHttpTimeoutMillis";
    public static final String KEY_INDIRECT_OPEN_NOTIFICATION_ID = "notificationId";
    public static final String KEY_INDIRECT_OPEN_ANNOUNCER_NOTIFICATION_ID = "announcerNotificationId";
    public static final String KEY_INDIRECT_OPEN_SENDER_ID = "senderId";
    public static final String KEY_INDIRECT_OPEN_CAMPAIGN_STEP_ID = "campaignStepId";
    public static final String KEY_INDIRECT_OPEN_CAMPAIGN_FULL_STEP_ID = "campaignFullStepId";
    public static final String KEY_INDIRECT_OPEN_CAMPAIGN_ID = "campaignId";
    public static final String KEY_DEEPLINK = "deeplink";
    public static final String KEY_TEST_ID = "testId";
    public static final String KEY_PLAY_STORE_REFERRER = "playStoreReferrer";
    public static final String KEY_INSTALL_REFERRER_STORE = "installReferrerStore";
    public static final String KEY_INSTALL_REFERRER_EVENT_QUEUED = "installReferrerEventQueued";
    public static final String KEY_INSTALL_REFERRER_EVENT_QUEUED_TIMESTAMP = "installReferrerEventQueuedTimestamp";
    public static final String KEY_EVENTS_COUNTER = "eventsCounter";
    public static final String KEY_PUSH_ACTIVE = "pushActive";
    public static final String KEY_CAN_TRACK_EVENTS = "canTrackEvents";
    public static final String KEY_FINGERPRINT = "fingerprint";
    public static final String KEY_APP_FIRST_START_STATE = "appFirstStart";
    public static final String KEY_OVERLAY_ID = "overlayId";
    public static final String KEY_OVERLAY_PATH = "overlayPath";
    public static final String KEY_OVERLAY_WAITING = "overlayWaiting";
    public static final String KEY_SESSION_START_TIMESTAMP = "sessionStartTimestamp";
    public static final String KEY_SESSION_END_TIMESTAMP = "sessionEndTimestamp";
    public static final String KEY_SESSION_COUNTER = "sessionCounter";
    public static final String KEY_SESSION_EVENT_NAMES = "sessionEventNames";
    public static final String KEY_SESSION_SECOND_INTERVAL = "sessionSecondInterval";

    /**
     * Prepended directly to caller-supplied privacy field names with no separator, so "tracking"
     * is stored under "privacytracking".
     */
    public static final String PRIVACY_KEY_PREFIX = "privacy";


    /**
     * Values of the app first start state stored by setAppFirstStartState. A stored 0 means the
     * key is absent, because the setter removes the key for any value of 0 or below.
     */
    public static int APP_FIRST_START_NOT_ATTEMPTED = 1;
    public static int APP_FIRST_START_SENT = 2;
    public static int APP_FIRST_START_RECEIVED = 3;
    public static int APP_FIRST_START_FAILED = 4;
    /**
     * Name of shared preferences file
     */
    public static final String PREF_FILENAME = "D360Preferences";
    /**
     * Created on the first getInstance call and then reused. If the Context was null at that
     * moment, this instance keeps isInitialized false for the life of the process.
     */
    private static D360SharedPreferences instance = null;
    /**
     * Separator between width and height in the stored window size string, for example
     * "1080;1920".
     */
    private static final String WINDOW_SIZE_GLUE = ";";
    /**
     * Whether or not initialization flag for Shared Preferences
     */
    private boolean isInitialized = false;
    /**
     * Only assigned when a Context was available, so every access is guarded by isInitialized.
     */
    protected SharedPreferences sharedPreferences;
    /**
     * Shared by all writers and replaced on each write, so it only ever holds the editor of the
     * most recent change.
     */
    protected SharedPreferences.Editor sharedPreferencesEditor;
    /**
     * Private so that instances are only obtained through getInstance.
     */
    private D360SharedPreferences () {
        Context context = D360SdkInternalCore.getApplicationContext();
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
            sharedPreferences = context.getSharedPreferences(PREF_FILENAME, 0);
            isInitialized = true;
        } else {
            D360Log.e("(D360SharedPreferences#D360SharedPreferences()) Unable to initialize Shared Preferences class due to empty Context instance");
        }
    }

    /**
     * Tells an absent key apart from one stored with the default value. It reports false when
     * uninitialized.
     */
    private boolean fieldExists (String fieldName) {
        return isInitialized ? sharedPreferences.contains(fieldName) : false;
    }

    /**
     * Returns false for an absent key, for an uninitialized instance, and for a key holding a
     * non-boolean value (the ClassCastException is logged).
     */
    private boolean getBoolean (String fieldName) {
        boolean result = false;
        if (isInitialized) {
            try {
                result = sharedPreferences.getBoolean(fieldName, false);
            } catch (ClassCastException e) {
                D360Log.e("(D360SharedPreferences#getBoolean()) Field expected to be boolean is NOT!");
            }
        }
        return result;
    }

    /**
     * Not synchronized, so two threads racing on the first call could each build an instance. Both
     * would read the same underlying file.
     */
    public static D360SharedPreferences getInstance () {
        if (instance == null) {
            instance = new D360SharedPreferences();
        }

        return instance;
    }

    /**
     * Yields 0 when the key is absent, when uninitialized, or when the stored type is not int.
     * Callers cannot tell these cases from a stored 0.
     */
    private int getInt (String fieldName) {
        int result = 0;
        if (isInitialized) {
            try {
                result = sharedPreferences.getInt(fieldName, 0);
            } catch (ClassCastException e) {
                D360Log.d("(D360SharedPreferences#getInt()) Can't get int for key: " + fieldName + " (ClassCastException)");
            }
        }
        return result;
    }

    /**
     * Same fallback rules as getInt, with 0L as the default.
     */
    private long getLong (String fieldName) {
        long result = 0L;
        if (isInitialized) {
            try {
                result = sharedPreferences.getLong(fieldName, 0L);
            } catch (ClassCastException e) {
                D360Log.d("(D360SharedPreferences#getInt()) Can't get long for key: " + fieldName + " (ClassCastException)");
            }
        }
        return result;
    }

    /**
     * Returns null for an absent key or when uninitialized, which the has* methods use as their
     * "not set" test.
     */
    private String getString (String fieldName) {
        return isInitialized ? sharedPreferences.getString(fieldName, null) : null;
    }

    /**
     * Each write method follows this edit, change, commit sequence. commit() writes synchronously
     * before returning, so the value is on disk when the method ends.
     */
    private void removeKey (String fieldName) {
        if (isInitialized) {
            sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.remove(fieldName);
            sharedPreferencesEditor.commit();
        }
    }

    private void setBoolean (String fieldName, boolean fieldValue) {
        if (isInitialized) {
            sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putBoolean(fieldName, fieldValue);
            sharedPreferencesEditor.commit();
        }
    }

    private void setInt (String fieldName, int fieldValue) {
        if (isInitialized) {
            sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putInt(fieldName, fieldValue);
            sharedPreferencesEditor.commit();
        }
    }

    private void setLong (String fieldName, long fieldValue) {
        if (isInitialized) {
            sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putLong(fieldName, fieldValue);
            sharedPreferencesEditor.commit();
        }
    }

    private void setString (String fieldName, String fieldValue) {
        if (isInitialized) {
            sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString(fieldName, fieldValue);
            sharedPreferencesEditor.commit();
        }
    }

    /**
     * Returns 0 when no state has been stored, which is none of the APP_FIRST_START_* values.
     */
    public int getAppFirstStartState() {
        return getInt(KEY_APP_FIRST_START_STATE);
    }

    /**
     * synchronized only orders this call against the other synchronized methods of this instance,
     * not against the plain helpers.
     */
    public synchronized String getAppInstanceHash() {
        return getString(KEY_APP_INSTANCE_HASH);
    }

    public String getAppInstanceId() {
        return getString(KEY_INSTALL_ID);
    }

    public String getAppVersion() {
        return getString(KEY_APP_VERSION);
    }

    /**
     * Stored as the string "yes" or "no", compared case-insensitively. An absent key is treated as
     * "yes" and written back, so the first call on a fresh install stores "yes". When
     * uninitialized this returns false.
     */
    public boolean getCanTrackCustomerEvents() {
        String val = "no";
        if (isInitialized) {
            if (sharedPreferences.contains(KEY_CAN_TRACK_EVENTS)) {
                val = getString(KEY_CAN_TRACK_EVENTS);
            } else {
                val = "yes";
                setCanTrackEvents(true);
            }
        }
        return val.equalsIgnoreCase("yes");
    }

    public String getCustomerName() {
        return getString(KEY_CUSTOMER_NAME);
    }

    public String getDeeplink () {
        String result = getString(KEY_DEEPLINK);

        D360Log.i("(D360SharedPreferences#getDeeplink()) Deeplink: " + result);

        return result;
    }

    /**
     * Returns 0 if never set or if it was cleared by a non-positive value.
     */
    public int getDefaultHttpTimeoutMillis() {
        return getInt(KEY_DEFAULT_HTTP_TIMEOUT_MILLIS);
    }

    /**
     * When uninitialized, fieldExists is false and the seeding write is ignored, so getLong
     * returns 0 rather than 1800.
     */
    public long getDefaultIndirectOpenTimeout () {
        // If default indirect timeout is not stored yet, store a default of 1800.
        if (!fieldExists(KEY_DEFAULT_INDIRECT_OPEN_TIMEOUT)) {
            setDefaultIndirectOpenTimeout(1800L);
        }

        long defaultIndirectTimeout = getLong(KEY_DEFAULT_INDIRECT_OPEN_TIMEOUT);

        D360Log.i("(D360SharedPreferences#getDefaultIndirectOpenTimeout()) Indirect timeout: " + defaultIndirectTimeout);

        return defaultIndirectTimeout;
    }


    /**
     * Uses a literal key rather than a constant. setDeviceId must keep using the same string.
     */
    public String getDeviceId() {
        return getString("deviceId");
    }

    public synchronized String getDeviceInfoHash() {
        return getString(KEY_DEVICE_INFO_HASH);
    }

    /**
     * Reads the counter without changing it. Use getNextEventsCounter to advance it.
     */
    public int getEventsCounter() {
        return getInt(KEY_EVENTS_COUNTER);
    }

    /**
     * Returns null until setFingerprint stores a non-null value.
     */
    public String getFingerprint() { return getString(KEY_FINGERPRINT);}

    public String getGcmRegistrationId() {
        return getString(KEY_GCM_REGISTRATION_ID);
    }

    /**
     * Seconds since the epoch as written by updateGcmRegistrationTime, or 0 if never set.
     */
    public long getGcmRegistrationTime() {
        return getLong(KEY_GCM_REGISTRATION_TIME);
    }

    /**
     * Each indirect open getter returns null when nothing is stored and logs the value it read.
     */
    public String getIndirectOpenAnnouncerNotificationId () {
        String result = getString(KEY_INDIRECT_OPEN_ANNOUNCER_NOTIFICATION_ID);

        D360Log.i("(D360SharedPreferences#setIndirectOpenAnnouncerNotificationId()) Indirect open " + KEY_INDIRECT_OPEN_ANNOUNCER_NOTIFICATION_ID + ": " + result);

        return result;
    }

    public String getIndirectOpenCampaignFullStepId () {
        String result = getString(KEY_INDIRECT_OPEN_CAMPAIGN_FULL_STEP_ID);

        D360Log.i("(D360SharedPreferences#getIndirectOpenCampaignFullStepId()) Indirect open " + KEY_INDIRECT_OPEN_CAMPAIGN_FULL_STEP_ID + ": " + result);

        return result;
    }

    public String getIndirectOpenCampaignId () {
        String result = getString(KEY_INDIRECT_OPEN_CAMPAIGN_ID);

        D360Log.i("(D360SharedPreferences#getIndirectOpenCampaignId()) Indirect open " + KEY_INDIRECT_OPEN_CAMPAIGN_ID + ": " + result);

        return result;
    }

    public String getIndirectOpenCampaignStepId () {
        String result = getString(KEY_INDIRECT_OPEN_CAMPAIGN_STEP_ID);

        D360Log.i("(D360SharedPreferences#getIndirectOpenCampaignStepId()) Indirect open " + KEY_INDIRECT_OPEN_CAMPAIGN_STEP_ID + ": " + result);

        return result;
    }

    public String getIndirectOpenNotificationId () {
        String result = getString(KEY_INDIRECT_OPEN_NOTIFICATION_ID);

        D360Log.i("(D360SharedPreferences#getIndirectOpenNotificationId()) Indirect open " + KEY_INDIRECT_OPEN_NOTIFICATION_ID + ": " + result);

        return result;
    }

    public String getIndirectOpenSenderId () {
        String result = getString(KEY_INDIRECT_OPEN_SENDER_ID);

        D360Log.i("(D360SharedPreferences#getIndirectOpenSenderId()) Indirect open " + KEY_INDIRECT_OPEN_SENDER_ID + ": " + result);

        return result;
    }

    /**
     * Boxes the primitive from getBoolean, so it is never null. An absent key reads as false.
     */
    public Boolean getInstallReferrerEventQueued() {
        return getBoolean(KEY_INSTALL_REFERRER_EVENT_QUEUED);
    }

    /**
     * Returns 0 until a positive timestamp has been stored.
     */
    public long getInstallReferrerEventQueuedTimestamp() {
        return getLong(KEY_INSTALL_REFERRER_EVENT_QUEUED_TIMESTAMP);
    }

    public String getInstallReferrerStore() {
        return getString(KEY_INSTALL_REFERRER_STORE);
    }

    /**
     * A read followed by a separate write with no lock, so concurrent callers can receive the same
     * number. With a stored 4 this stores and returns 5, and with no key it returns 1.
     */
    public int getNextEventsCounter() {
        // At Integer.MAX_VALUE the sum wraps negative, setEventsCounter then removes the key, and
        // the following call starts again at 1.
        int newEventsCounter = getInt(KEY_EVENTS_COUNTER) + 1;
        setEventsCounter(newEventsCounter);
        return newEventsCounter;
    }

    /**
     * Returns 0 when no per-notification timeout is stored or after
     * removeNotificationIndirectTimeout.
     */
    public long getNotificationIndirectTimeout () {
        long notificationIndirectTimeout = getLong(KEY_NOTIFICATION_INDIRECT_TIMEOUT);

        D360Log.i("(D360SharedPreferences#getNotificationIndirectTimeout()) Indirect timeout: " + notificationIndirectTimeout);

        return notificationIndirectTimeout;
    }

    public long getNotificationTimestamp () {
        long notificationTimestamp = getLong(KEY_NOTIFICATION_TIMESTAMP);

        D360Log.i("(D360SharedPreferences#getDeeplinkTimestamp()) Notification timestamp: " + notificationTimestamp);

        return notificationTimestamp;
    }

    /**
     * Returns 0 when unset, because setOverlayId removes the key for non-positive ids.
     */
    public int getOverlayId() { return getInt(KEY_OVERLAY_ID);}

    public String getOverlayPath() { return getString(KEY_OVERLAY_PATH);}

    public int getOverlayWaiting() { return getInt(KEY_OVERLAY_WAITING);}

    /**
     * Literal key shared with setPersonId.
     */
    public String getPersonId () {
        return getString("personId");
    }


    public String getPlayStoreReferrer() {
        return getString(KEY_PLAY_STORE_REFERRER);
    }

    /**
     *
     * @param fieldName : name of the privacy field
     * @return stored value of the privacy field, FALSE if not stored
     */
    public boolean getPrivacyField(String fieldName) {
        // An absent key and a stored false both return false. Use hasPrivacyField to tell them
        // apart.
        return getBoolean(PRIVACY_KEY_PREFIX + fieldName);
    }

    /**
     * Same "yes"/"no" string scheme as getCanTrackCustomerEvents. An absent key becomes "yes" and
     * is persisted.
     */
    public boolean getPushActive() {
        String value;

        // Without a Context nothing can be read, so push is reported inactive.
        if (!isInitialized) {
            value = "no";
        } else if (sharedPreferences.contains(KEY_PUSH_ACTIVE)) {
            value = getString(KEY_PUSH_ACTIVE);
        } else {
            value = "yes";
            setPushActive(true);
        }

        return value.equalsIgnoreCase("yes");
    }

    public int getSessionCounter() {
        return getInt(KEY_SESSION_COUNTER);
    }

    public long getSessionEndTimestamp() {
        return getLong(KEY_SESSION_END_TIMESTAMP);
    }

    public String getSessionEventsNames() {
        return getString(KEY_SESSION_EVENT_NAMES);
    }

    public long getSessionSecondInterval() {
        return getLong(KEY_SESSION_SECOND_INTERVAL);
    }

    public long getSessionStartTimestamp() {
        return getLong(KEY_SESSION_START_TIMESTAMP);
    }

    public String getTestId() {
        return getString(KEY_TEST_ID);
    }

    /**
     * Parses the "x;y" string from setWindowSize. For "1080;1920" this gives Point(1080, 1920). It
     * returns null when nothing is stored or the string lacks the separator.
     */
    public synchronized Point getWindowSize() {
        Point windowSize = null;
        String sharedPrefStr = getString(KEY_WINDOW_SIZE);

        if (sharedPrefStr != null) {
            // The limit of 2 makes everything after the first separator the y part.
            String strWindowSizeSplit[] = sharedPrefStr.split(WINDOW_SIZE_GLUE, 2);
            // Values written by setWindowSize always contain the separator and two ints, so they
            // split into exactly two parseable parts.
            if (2 == strWindowSizeSplit.length) {
                windowSize = new Point();
                windowSize.x = Integer.parseInt(strWindowSizeSplit[0]);
                windowSize.y = Integer.parseInt(strWindowSizeSplit[1]);
            }
        }

        return windowSize;
    }

    /**
     * Unlike the other has* methods, this returns true when uninitialized rather than falling
     * through to a null check.
     */
    public Boolean hasAppInstanceId() {
        if (isInitialized) {
            return getAppInstanceId() != null;
        }
        return true;
    }

    public Boolean hasAppVersion() { return getAppVersion() != null; }

    public boolean hasCustomerName() {
        return getCustomerName() != null;
    }

    public Boolean hasDeviceId() { return getDeviceId() != null; }

    public synchronized Boolean hasDeviceInfoHash() { return getDeviceInfoHash() != null; }

    public Boolean hasGcmRegistrationId() {
        return getGcmRegistrationId() != null;
    }

    /**
     * 0 means absent, because setGcmRegistrationTime removes the key instead of storing 0.
     */
    public Boolean hasGcmRegistrationTime() {
        return 0L != getGcmRegistrationTime();
    }

    public Boolean hasPersonId() {return getPersonId() != null; }

    public Boolean hasPlayStoreReferrer() {
        return getPlayStoreReferrer() != null;
    }

    /**
     * Checks presence only, independent of the stored boolean value.
     */
    public boolean hasPrivacyField(String fieldName) {
        return fieldExists(PRIVACY_KEY_PREFIX + fieldName);
    }

    public boolean hasTestId() {
        return getTestId() != null;
    }

    public synchronized Boolean hasWindowSize() { return getString(KEY_WINDOW_SIZE) != null; }

    /**
     * False when never set or uninitialized.
     */
    public boolean isIndirectOpenDisabled() {
        return getBoolean(KEY_INDIRECT_OPEN_DISABLED);
    }

    /**
     * Logs on every call. Callers can use it to check whether a Context was available when the
     * singleton was created.
     */
    public boolean isInitialized() {
        D360Log.i("(D360SharedPreferences#isInitialized()) Value: " + String.valueOf(isInitialized));
        return isInitialized;
    }

    /**
     * Read-once access: returns the stored deeplink, or null, and removes it, so a second call
     * returns null.
     */
    public String popDeeplink () {
        String result = getString(KEY_DEEPLINK);
        D360Log.i("(D360SharedPreferences#popDeeplink()): Deeplink: " + result);
        removeKey(KEY_DEEPLINK);
        return result;
    }

    /**
     * Each remove method deletes one indirect open key, after which its getter returns null or 0.
     */
    public void removeIndirectOpenAnnouncerNotificationId () {
        removeKey(KEY_INDIRECT_OPEN_ANNOUNCER_NOTIFICATION_ID);
    }

    public void removeIndirectOpenCampaignFullStepId () {
        removeKey(KEY_INDIRECT_OPEN_CAMPAIGN_FULL_STEP_ID);
    }

    public void removeIndirectOpenCampaignId () {
        removeKey(KEY_INDIRECT_OPEN_CAMPAIGN_ID);
    }

    public void removeIndirectOpenCampaignStepId () {
        removeKey(KEY_INDIRECT_OPEN_CAMPAIGN_STEP_ID);
    }

    public void removeIndirectOpenNotificationId () {
        removeKey(KEY_INDIRECT_OPEN_NOTIFICATION_ID);
    }

    public void removeIndirectOpenSenderId () {
        removeKey(KEY_INDIRECT_OPEN_SENDER_ID);
    }

    public void removeNotificationIndirectTimeout () {
        removeKey(KEY_NOTIFICATION_INDIRECT_TIMEOUT);
    }

    /**
     * Any value of 0 or below clears the state instead of storing it.
     */
    public void setAppFirstStartState(int state) {
        if (state > 0) {
            setInt(KEY_APP_FIRST_START_STATE, state);
        } else {
            removeKey(KEY_APP_FIRST_START_STATE);
        }
    }

    /**
     * Passing null removes the stored hash.
     */
    public synchronized void setAppInstanceHash(String instanceHash) {
        if (instanceHash != null) {
            D360Log.d("(D360SharedPreferences#setAppInstanceHash()) Setting new app instance hash: " + instanceHash);
            setString(KEY_APP_INSTANCE_HASH, instanceHash);
        } else {
            removeKey(KEY_APP_INSTANCE_HASH);
        }
    }

    /**
     * Ignored for null, and also once the first start state is APP_FIRST_START_RECEIVED, so the id
     * is frozen from that point on.
     */
    public void setAppInstanceId(String appInstanceId) {
        if (appInstanceId != null && APP_FIRST_START_RECEIVED != getAppFirstStartState()) {
            setString(KEY_INSTALL_ID, appInstanceId);
            // Refreshes the stored app instance hash in a second, separate commit after the id is
            // stored.
            setString(KEY_APP_INSTANCE_HASH, AppInstanceInfo.getAppInstanceHash());
        }
    }

    public void setAppVersion(String appVersion) {
        if (appVersion != null) {
            setString(KEY_APP_VERSION, appVersion);
        } else {
            removeKey(KEY_APP_VERSION);
        }
    }

    /**
     * Stores "yes" or "no" rather than a boolean, to match what getCanTrackCustomerEvents reads.
     */
    public void setCanTrackEvents(boolean canTrackVerning) {
        setString(KEY_CAN_TRACK_EVENTS, canTrackVerning?"yes":"no");
    }

    public void setCustomerName(String customerName) {
        if (customerName != null) {
            setString(KEY_CUSTOMER_NAME, customerName);
        } else {
            removeKey(KEY_CUSTOMER_NAME);
        }
    }

    /**
     * Null clears the pending deeplink. Only non-null values are logged.
     */
    public void setDeeplink (String deeplink) {
        if (deeplink != null) {
            setString(KEY_DEEPLINK, deeplink);

            D360Log.i("(D360SharedPreferences#setDeeplink()) Deeplink: " + deeplink);
        } else {
            removeKey(KEY_DEEPLINK);
        }
    }

    /**
     * Non-positive timeouts remove the key, and getDefaultHttpTimeoutMillis then returns 0.
     */
    public void setDefaultHttpTimeoutMillis(int timeoutMillis) {
        if (timeoutMillis > 0) {
            setInt(KEY_DEFAULT_HTTP_TIMEOUT_MILLIS, timeoutMillis);
        } else {
            removeKey(KEY_DEFAULT_HTTP_TIMEOUT_MILLIS);
        }
    }

    /**
     * Stores the default indirect open timeout
     */
    public void setDefaultIndirectOpenTimeout (long defaultTimeout) {
        // Stored without validation, so zero or negative values are kept as given.
        setLong(KEY_DEFAULT_INDIRECT_OPEN_TIMEOUT, defaultTimeout);
        D360Log.i("(D360SharedPreferences#setDefaultIndirectOpenTimeout()) Default indirect timeout: " + defaultTimeout);
    }

    /**
     * Null removes the key, and hasDeviceId then reports false.
     */
    public void setDeviceId(String deviceId) {
        if (deviceId != null) {
            setString("deviceId", deviceId);
        } else {
            removeKey("deviceId");
        }
    }

    public synchronized void setDeviceInfoHash(String deviceInfoHash) {
        if (deviceInfoHash != null) {
            D360Log.d("(D360SharedPreferences#setDeviceInfoHash()) Setting new device info hash: " + deviceInfoHash);
            setString(KEY_DEVICE_INFO_HASH, deviceInfoHash);
        } else {
            removeKey(KEY_DEVICE_INFO_HASH);
        }
    }

    /**
     * Non-positive values delete the key, which getInt reads back as 0.
     */
    public void setEventsCounter(int val) {
        if (val > 0) {
            setInt(KEY_EVENTS_COUNTER, val);
        } else {
            removeKey(KEY_EVENTS_COUNTER);
        }
    }

    public void setFingerprint(String fingerprint) {
        if (null != fingerprint) {
            setString(KEY_FINGERPRINT, fingerprint);
        } else {
            removeKey(KEY_FINGERPRINT);
        }
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        if (gcmRegistrationId != null) {
            setString(KEY_GCM_REGISTRATION_ID, gcmRegistrationId);
        } else {
            removeKey(KEY_GCM_REGISTRATION_ID);
        }
    }

    /**
     * A time of 0 removes the key, keeping "0 means unset" consistent with hasGcmRegistrationTime.
     */
    public void setGcmRegistrationTime(long gcmRegistrationTime) {
        if (0L != gcmRegistrationTime) {
            setLong(KEY_GCM_REGISTRATION_TIME, gcmRegistrationTime);
        } else {
            removeKey(KEY_GCM_REGISTRATION_TIME);
        }
    }

    /**
     * Writes the value as given. With Android's editor, putString with null removes the key.
     */
    public void setIndirectOpenAnnouncerNotificationId (String val) {
        setString(KEY_INDIRECT_OPEN_ANNOUNCER_NOTIFICATION_ID, val);

        D360Log.i("(D360SharedPreferences#setIndirectOpenAnnouncerNotificationId()) Indirect open " + KEY_INDIRECT_OPEN_ANNOUNCER_NOTIFICATION_ID + ": " + val);
    }

    public void setIndirectOpenCampaignFullStepId (String val) {
        setString(KEY_INDIRECT_OPEN_CAMPAIGN_FULL_STEP_ID, val);

        D360Log.i("(D360SharedPreferences#setIndirectOpenCampaignFullStepId()) Indirect open " + KEY_INDIRECT_OPEN_CAMPAIGN_FULL_STEP_ID + ": " + val);
    }

    public void setIndirectOpenCampaignId (String val) {
        setString(KEY_INDIRECT_OPEN_CAMPAIGN_ID, val);

        D360Log.i("(D360SharedPreferences#setIndirectOpenCampaignId()) Indirect open " + KEY_INDIRECT_OPEN_CAMPAIGN_ID + ": " + val);
    }

    public void setIndirectOpenCampaignStepId (String val) {
        setString(KEY_INDIRECT_OPEN_CAMPAIGN_STEP_ID, val);

        D360Log.i("(D360SharedPreferences#setIndirectOpenCampaignStepId()) Indirect open " + KEY_INDIRECT_OPEN_CAMPAIGN_STEP_ID + ": " + val);
    }

    /**
     * Stored as a real boolean, unlike the "yes"/"no" flags.
     */
    public void setIndirectOpenDisabled(boolean status) {
        setBoolean(KEY_INDIRECT_OPEN_DISABLED, status);

        D360Log.i("(D360SharedPreferences#setIndirectOpenDisabled()) Indirect open disabled: " + String.valueOf(status));
    }

    public void setIndirectOpenNotificationId (String val) {
        setString(KEY_INDIRECT_OPEN_NOTIFICATION_ID, val);

        D360Log.i("(D360SharedPreferences#setIndirectOpenNotificationId()) Indirect open " + KEY_INDIRECT_OPEN_NOTIFICATION_ID + ": " + val);
    }

    public void setIndirectOpenSenderId (String val) {
        setString(KEY_INDIRECT_OPEN_SENDER_ID, val);

        D360Log.i("(D360SharedPreferences#setIndirectOpenSenderId()) Indirect open " + KEY_INDIRECT_OPEN_SENDER_ID + ": " + val);
    }

    /**
     * Stored as a real boolean, read back by getInstallReferrerEventQueued.
     */
    public void setInstallReferrerEventQueued(boolean installReferrerEventQueued) {
        setBoolean(KEY_INSTALL_REFERRER_EVENT_QUEUED, installReferrerEventQueued);
    }

    public void setInstallReferrerEventQueuedTimestamp(long installReferrerEventQueuedTimestamp) {
        // Non-positive timestamps are ignored and leave any earlier value in place; they do not
        // remove it.
        if (0L < installReferrerEventQueuedTimestamp) {
            setLong(KEY_INSTALL_REFERRER_EVENT_QUEUED_TIMESTAMP, installReferrerEventQueuedTimestamp);
        }
    }

    public void setInstallReferrerStore(String store) {
        setString(KEY_INSTALL_REFERRER_STORE, store);
    }

    /**
     * Stored without range checks. removeNotificationIndirectTimeout is the only way to clear it.
     */
    public void setNotificationIndirectTimeout (long defaultTimeout) {
        setLong(KEY_NOTIFICATION_INDIRECT_TIMEOUT, defaultTimeout);

        D360Log.i("(D360SharedPreferences#setNotificationIndirectTimeout()) Indirect timeout: " + defaultTimeout);
    }

    public void setNotificationTimestamp (long timestamp) {
        setLong(KEY_NOTIFICATION_TIMESTAMP, timestamp);

        D360Log.i("(D360SharedPreferences#setNotificationTimestamp()) Notification timestamp: " + timestamp);
    }

    /**
     * Non-positive ids clear the stored id.
     */
    public void setOverlayId(int overlayId) {
        if (overlayId > 0) {
            setInt(KEY_OVERLAY_ID, overlayId);
        } else {
            removeKey(KEY_OVERLAY_ID);
        }
    }

    public void setOverlayPath(String path) {
        if (path != null) {
            setString(KEY_OVERLAY_PATH, path);
        } else {
            removeKey(KEY_OVERLAY_PATH);
        }
    }

    /**
     * Same positive-or-remove rule as the other int setters.
     */
    public void setOverlayWaiting(int overlayWaiting) {
        if (overlayWaiting > 0) {
            setInt(KEY_OVERLAY_WAITING, overlayWaiting);
        } else {
            removeKey(KEY_OVERLAY_WAITING);
        }
    }


    /**
     * Literal key must match getPersonId.
     */
    public void setPersonId(String personId) {
        if (personId != null) {
            setString("personId", personId);
        } else {
            removeKey("personId");
        }
    }

    public void setPlayStoreReferrer(String playStoreReferrer) {
        if (playStoreReferrer != null) {
            setString(KEY_PLAY_STORE_REFERRER, playStoreReferrer);
        } else {
            removeKey(KEY_PLAY_STORE_REFERRER);
        }
    }

    /**
     *
     * @param fieldName : name of the privacy field
     * @param fieldValue : value to store for the privacy field
     */
    public void setPrivacyField(String fieldName, boolean fieldValue) {
        // Stores the boolean under the prefixed key, so getPrivacyField and hasPrivacyField must
        // be given the same unprefixed name.
        setBoolean(PRIVACY_KEY_PREFIX + fieldName, fieldValue);
    }

    /**
     * Stores "yes" or "no" for getPushActive to compare.
     */
    public void setPushActive(boolean active) {
        setString(KEY_PUSH_ACTIVE, active?"yes":"no");
    }

    /**
     * A counter of 0 or below removes the key.
     */
    public void setSessionCounter(int sessionCounter) {
        if (sessionCounter > 0) {
            setInt(KEY_SESSION_COUNTER, sessionCounter);
        } else {
            removeKey(KEY_SESSION_COUNTER);
        }
    }

    /**
     * Timestamps of 0 or below clear the key, and the getter then returns 0.
     */
    public void setSessionEndTimestamp(long lastSessionTimestamp) {
        if (0L < lastSessionTimestamp) {
            setLong(KEY_SESSION_END_TIMESTAMP, lastSessionTimestamp);
        } else {
            removeKey(KEY_SESSION_END_TIMESTAMP);
        }
    }

    /**
     * Null clears the stored names.
     */
    public void setSessionEventsNames(String sessionEventsNames) {
        if (sessionEventsNames != null) {
            setString(KEY_SESSION_EVENT_NAMES, sessionEventsNames);
        } else {
            removeKey(KEY_SESSION_EVENT_NAMES);
        }
    }

    /**
     * A non-positive interval removes the key.
     */
    public void setSessionSecondInterval(long secondInterval) {
        if (0L < secondInterval) {
            setLong(KEY_SESSION_SECOND_INTERVAL, secondInterval);
        } else {
            removeKey(KEY_SESSION_SECOND_INTERVAL);
        }
    }

    public void setSessionStartTimestamp(long firstSessionTimestamp) {
        if (0L < firstSessionTimestamp) {
            setLong(KEY_SESSION_START_TIMESTAMP, firstSessionTimestamp);
        } else {
            removeKey(KEY_SESSION_START_TIMESTAMP);
        }
    }

    public void setTestId(String testId) {
        if (testId != null) {
            setString(KEY_TEST_ID, testId);
        } else {
            removeKey(KEY_TEST_ID);
        }
    }

    /**
     * Stores the point as "x;y", so Point(720, 1280) becomes "720;1280". Null removes the key.
     */
    public synchronized void setWindowSize(Point windowSize) {
        if (windowSize != null) {
            D360Log.d("(D360SharedPreferences#setWindowSize()) Setting new window size: " + windowSize);
            // The leading empty string forces string concatenation instead of integer addition of
            // x and y.
            setString(KEY_WINDOW_SIZE, "" + windowSize.x + WINDOW_SIZE_GLUE + windowSize.y);
        } else {
            removeKey(KEY_WINDOW_SIZE);
        }
    }

    /**
     * Returns true only when a non-null id differs from the stored one and is written. A null id
     * changes nothing and returns false.
     */
    public synchronized boolean updateGcmRegistrationId(String gcmRegistrationId) {
        boolean newId = false;

        if (null != gcmRegistrationId) {
            // A null stored id never equals a non-null argument, so the first registration always
            // counts as new.
            if (!gcmRegistrationId.equals(getGcmRegistrationId())) {
                setGcmRegistrationId(gcmRegistrationId);
                newId = true;
            }

            // Updated even when the id is unchanged, converting milliseconds to whole seconds, so
            // 1500 ms becomes 1.
            setGcmRegistrationTime(System.currentTimeMillis() / 1000L);
        }

        // The time is refreshed either way, so this result is the only signal that the id itself
        // changed.
        return newId;
    }

}
