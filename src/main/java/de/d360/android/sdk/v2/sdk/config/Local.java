/*
 * Builds the REST endpoint URLs for the local environment by filling placeholders in fixed
 * templates. Every template starts from ENTRY_POINT, which is read once when the class loads. The
 * getters swap the #...# markers for caller ids with String.replaceAll and return null when a
 * required id is null. Overlay URLs add a Base64 device string taken from D360String.
 */
package de.d360.android.sdk.v2.sdk.config;

import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360String;

public class Local implements EnvInterface {

	// The system property d360.server (e.g. http://127.0.0.1:8080) replaces scheme, host and port.
	protected static final String ENTRY_POINT = System.getProperty("d360.server", "http://api.local.example") + "/v2/";

	public static final String APP_CRM_APPINSTANCE_URI = ENTRY_POINT + "app-instances/#appInstanceId#";
	public static final String APP_CRM_PERSON_URI = ENTRY_POINT + "persons/#resourceId#";
	public static final String APP_CRM_REGISTRATION_URI = ENTRY_POINT + "app-instances-combined";
	public static final String APP_CRM_DEVICES_URI = ENTRY_POINT + "devices/#resourceId#";
    public static final String OVERLAYS_URI = ENTRY_POINT + "overlays/#resourceId#/recipient/#base64EncodedString#";
    public static final String EVENTS_URI = ENTRY_POINT + "events";
    /**
     * Holds two markers, which getNotificationsConfirmUri fills in turn.
     */
    public static final String NOTIFICATIONS_CONFIRM_URI = ENTRY_POINT + "appInstance/#appInstanceId#/notificationBatches/#resourceId#/action/confirm";
    public static final String NOTIFICATIONS_URI = ENTRY_POINT + "appInstance/#appInstanceId#/action/notificationsPop";

	public Local() {
		D360Log.i("STAGING ENVIRONMENT");
	}

    /**
     * Appends a slash and the current Base64 device info to an overlay URI the caller supplies;
     * neither part is checked for null.
     */
    @Override
    public String addRecipientToOverlayUri(String overlaysUri) {
        return overlaysUri + "/" + D360String.getBase64DeviceInfo();
    }

    /**
	 * Returns API URL fro app instance
	 * 
	 * @param resourceId
	 * @return
	 */
	@Override
	public String getAppInstanceUri(String resourceId) {
		// replaceAll reads the marker as a regular expression, which here matches literally, and
		// reads the id as replacement text, where '$' and '\' are special. Example: "42" gives
		// ENTRY_POINT + "app-instances/42".
		if (resourceId != null) {
			return APP_CRM_APPINSTANCE_URI.replaceAll(VARIABLE_APP_INSTANCE, resourceId);
		}
		return null;
	}

	/**
	 * Returns API URL for devices
	 * 
	 * @param resourceId
	 * @return
	 */
	@Override
	public String getDevicesUri(String resourceId) {
		if (resourceId != null) {
			return APP_CRM_DEVICES_URI.replaceAll(VARIABLE_RESOURCE_ID, resourceId);
		}
		return null;
	}

    /**
     * Return API URL for events
     *
     * @return
     */
    @Override
    public String getEventsUri() {
        return EVENTS_URI;
    }

    /**
     * Returns URL for confirming a notification
     *
     * @param appInstanceId
     * @param notificationBatchId
     * @return
     */
    @Override
    public String getNotificationsConfirmUri(String appInstanceId, String notificationBatchId) {
        // Both ids are required. The app instance id fills #appInstanceId# and the batch id fills
        // #resourceId#, so ("a1", "b7") gives
        // .../appInstance/a1/notificationBatches/b7/action/confirm.
        if ((notificationBatchId != null) && (appInstanceId != null)) {
            return NOTIFICATIONS_CONFIRM_URI.replaceAll(VARIABLE_APP_INSTANCE, appInstanceId).replaceAll(VARIABLE_RESOURCE_ID, notificationBatchId);
        }
        return null;
    }

    /**
     * Returns API URL for get notifications
     *
     * @param appInstanceId
     * @return
     */
    @Override
    public String getNotificationsUri(String appInstanceId) {
        if (appInstanceId != null) {
            return NOTIFICATIONS_URI.replaceAll(VARIABLE_APP_INSTANCE, appInstanceId);
        }
        return null;
    }

    /**
     * The first argument fills the #resourceId# marker of the overlays template and the second
     * fills #base64EncodedString#, so ("a1", "xyz") gives ENTRY_POINT +
     * "overlays/a1/recipient/xyz".
     */
    @Override
    public String getOverlayForDeviceUri(String appInstanceId, String base64EncodedDeviceInfo) {
        if ((appInstanceId != null) && (base64EncodedDeviceInfo != null)) {
            return OVERLAYS_URI.replaceAll(VARIABLE_RESOURCE_ID, appInstanceId).replaceAll(VARIABLE_BASE64_ENCODED_STRING, base64EncodedDeviceInfo);
        }
        return null;
    }

    /**
     * Takes an already complete URL and only appends the device segment, whereas
     * getOverlayForDeviceUri builds the URL from the template.
     */
    @Override
    public String getOverlayImageUrlFromFullPath(String fullEntryPoint) {
        if (fullEntryPoint != null) {
            return fullEntryPoint + "/" + D360String.getBase64DeviceInfo();
        }
        return null;
    }

    /**
     * Returns API URL for overlays
     *
     * @param appInstanceId
     * @return
     */
	@Override
	public String getOverlaysUri(String appInstanceId) {
		if (appInstanceId != null) {
			// If D360String yields null device info, the null check in getOverlayForDeviceUri
			// makes this method return null as well.
			return getOverlayForDeviceUri(appInstanceId, D360String.getBase64DeviceInfo());
		}
		return null;
	}

    /**
	 * Returns API URL for person
	 * 
	 * @param resourceId
	 * @return
	 */
	@Override
	public String getPersonUri(String resourceId) {
		if (resourceId != null) {
			return APP_CRM_PERSON_URI.replaceAll(VARIABLE_RESOURCE_ID, resourceId);
		}
		return null;
	}

	/**
	 * Returns registration URI for CRM
	 * 
	 * @return
	 */
	@Override
	public String getRegistrationUri() {
		// A constant with no markers, so it needs no substitution.
		return APP_CRM_REGISTRATION_URI;
	}
}
