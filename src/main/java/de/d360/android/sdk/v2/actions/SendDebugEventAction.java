/*
 * Collects a snapshot of SDK state into a map and hands it to the events service as a debug values
 * list. The snapshot covers device and person IDs from external storage and stored preferences for
 * tokens, sessions and install referrer. It also adds the current device timestamp and the
 * context's senderId and announcerNotificationId. Each source is read only when it is available,
 * so only the keys of available sources appear.
 */
package de.d360.android.sdk.v2.actions;

import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.utils.D360Date;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendDebugEventAction extends AbstractAction {
    public SendDebugEventAction(JSONObject payload, JSONObject context) {
        super(payload, context);
    }

    @Override
    public boolean execute() {
        // A HashMap accepts null values, so a preference getter returning null still adds its key.
        Map<String, Object> fields = new HashMap<>();

        // Add fields related to Identifiers:
        if (D360SdkInternalCore.getExternalStorage() != null) {
            fields.put("deviceId", D360SdkInternalCore.getExternalStorage().getDeviceId());
            fields.put("personId", D360SdkInternalCore.getExternalStorage().getPersonId());
        }

        // Fields related to shared preferences:
        if (D360SdkInternalCore.getD360SharedPreferences() != null) {
            D360SharedPreferences d360SharedPreferences = D360SdkInternalCore.getD360SharedPreferences();

            fields.put("appInstanceId", d360SharedPreferences.getAppInstanceId());
            fields.put("gcmToken", d360SharedPreferences.getGcmRegistrationId());
            fields.put("appVersion", d360SharedPreferences.getAppVersion());
            fields.put("overlayWaitingToBeDisplayed", d360SharedPreferences.getOverlayWaiting());
            fields.put("overlayIdWaitingToBeDisplayed", d360SharedPreferences.getOverlayId());
            fields.put("customerName", d360SharedPreferences.getCustomerName());
            fields.put("eventsCounter", d360SharedPreferences.getEventsCounter());
            fields.put("deeplinkWaitingForExecution", d360SharedPreferences.getDeeplink());
            fields.put("testId", d360SharedPreferences.getTestId());
            fields.put("isTrackingAllowed", d360SharedPreferences.getCanTrackCustomerEvents());

            // Session related fields:
            fields.put("sessionSecondInterval", d360SharedPreferences.getSessionSecondInterval());
            fields.put("lastSessionStartTimestamp", d360SharedPreferences.getSessionStartTimestamp());
            fields.put("lastSessionEndTimestamp", d360SharedPreferences.getSessionEndTimestamp());
            fields.put("sessionCounter", d360SharedPreferences.getSessionCounter());
            fields.put("eventNamesProlongingSession", d360SharedPreferences.getSessionEventsNames());

            // Install referrer related fields:
            fields.put("installReferrerValue", d360SharedPreferences.getPlayStoreReferrer());
            fields.put("installReferrerEventQueued", d360SharedPreferences.getInstallReferrerEventQueued());
            fields.put("installReferrerEventQueuedTimestamp", d360SharedPreferences.getInstallReferrerEventQueuedTimestamp());
            fields.put("installReferrerStore", d360SharedPreferences.getInstallReferrerStore());

            fields.put("installFingerprint", d360SharedPreferences.getFingerprint());
        }

        // Other fields:
        fields.put("currentDeviceTimestamp", D360Date.getTimestampFromDate(D360Date.getCurrentDate()));

        // Unlike the preference values, these context identifiers are added only when parse found
        // them in the context.
        if (senderId != null) {fields.put("senderId", senderId);}
        if (announcerNotificationId != null) {fields.put("announcerNotificationId", announcerNotificationId);}

        // Without an events service the collected fields are not sent anywhere.
        if (D360SdkInternalCore.getEventsService() != null) {
            D360SdkInternalCore.getEventsService().dbgSdkValuesList(fields);
        }

        // Like PingAction, reports false after sending, which stops an ActionsGroup at this
        // action.
        return false;
    }

    @Override
    public boolean validate() {
        return true;
    }
}
