/*
 * Contract for one server environment, where each method returns an endpoint URI built from the
 * ids passed in.
 */
package de.d360.android.sdk.v2.sdk.config;

/**
 * Endpoints of one server environment (Production, Staging, Local).
 */
public interface EnvInterface {
    /**
     * Tokens set off by '#' signs, named after the appInstanceId, resourceId and Base64 string
     * parameters that the methods below take.
     */
    String VARIABLE_APP_INSTANCE = "#appInstanceId#";
    String VARIABLE_RESOURCE_ID = "#resourceId#";
    String VARIABLE_BASE64_ENCODED_STRING = "#base64EncodedString#";

    String addRecipientToOverlayUri(String overlaysUri);

    String getAppInstanceUri(String resourceId);

    String getDevicesUri(String resourceId);

    String getEventsUri();

    String getNotificationsConfirmUri(String appInstanceId, String notificationBatchId);

    String getNotificationsUri(String appInstanceId);

    String getOverlayForDeviceUri(String appInstanceId, String base64EncodedDeviceInfo);

    String getOverlayImageUrlFromFullPath(String fullEntryPoint);

    String getOverlaysUri(String appInstanceId);

    String getPersonUri(String resourceId);

    String getRegistrationUri();
}
