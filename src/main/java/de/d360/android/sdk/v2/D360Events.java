package de.d360.android.sdk.v2;

import android.content.Intent;

import de.d360.android.sdk.v2.activities.D360DisplayOverlayActivity;
import de.d360.android.sdk.v2.banner.campaign.ExecutionState;
import de.d360.android.sdk.v2.exception.FirstStartSentException;
import de.d360.android.sdk.v2.infoUtils.AppInstanceInfo;
import de.d360.android.sdk.v2.infoUtils.DeviceInfo;
import de.d360.android.sdk.v2.infoUtils.NetworkInfo;
import de.d360.android.sdk.v2.net.D360RequestService;
import de.d360.android.sdk.v2.net.RequestUtils;
import de.d360.android.sdk.v2.parsers.CrmFirstStartResponseParser;
import de.d360.android.sdk.v2.push.GcmService;
import de.d360.android.sdk.v2.sdk.D360Config;
import de.d360.android.sdk.v2.sdk.requestModel.EventModel;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.storage.ExternalStorage;
import de.d360.android.sdk.v2.utils.D360Date;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple wrapper for sending internal SDK events.
 */
public class D360Events {

	public static final String FIELD_NOTIFICATION_ID = "notificationId";
	public static final String FIELD_TEST_ID = "testId";
	public static final String FIELD_ID = "id";
	public static final String FIELD_PREVIOUS_STATE = "previousState";
	public static final String FIELD_DEEPLINK = "deeplink";
	public static final String FIELD_NEXT_STATE = "nextState";
	public static final String FIELD_APP_INSTANCE_ID = "appInstanceId";
	public static final String FIELD_DEVICE_ID = "deviceId";
	public static final String FIELD_PERSON_ID = "personId";
	public static final String FIELD_CUSTOMER = "customer";

	/**
	 * Singleton instance holder
	 */
	private static class InstanceHolder {
		/**
		 * Created on the first getInstance call, through class initialization of the holder, which
		 * the JVM runs once.
		 */
		public static final D360Events instance = new D360Events();
	}

	/**
	 * Package-private, so code in this package can still create instances besides the singleton.
	 */
	D360Events() {
	}

	private EventModel prepareSingleEvent(final String url,
			final String method, final JSONObject data, final JSONObject meta) {

		final ExternalStorage store = D360SdkInternalCore.getExternalStorage();
		final JSONObject payload = new JSONObject();
		final String src = "d360sdk";

		try {
			if (D360SdkInternalCore.getD360SharedPreferences()
					.hasAppInstanceId())
				meta.put(FIELD_APP_INSTANCE_ID, D360SdkInternalCore
						.getD360SharedPreferences().getAppInstanceId());
			if (store.hasDeviceId())
				meta.put(FIELD_DEVICE_ID, store.getDeviceId());
			if (store.hasPersonId())
				meta.put(FIELD_PERSON_ID, store.getPersonId());

			meta.put("localTimeStamp",
					D360Date.getTimestampFromDate(new Date()));
			// Each call advances the stored events counter. An event that is prepared but never
			// queued still leaves a gap in eventNo.
			meta.put("eventNo", D360SdkInternalCore.getD360SharedPreferences()
					.getNextEventsCounter());
			meta.put("googlePlayServicesAvailable",
					GcmService.checkPlayServices());
			meta.put("src", src);

			if (NetworkInfo.getNetworkType() != null)
				meta.put("connectionInfo", NetworkInfo.getNetworkType());
			// queueReason is only informational. The event is still built and queued while
			// offline.
			if (!RequestUtils.hasInternetConnection()) {
				meta.put("queueReason", "noInternetConnection");
			}

			if (data.length() > 0)
				payload.put("data", data);
			// meta is always added, even when empty. "data" is added only when it holds at least
			// one entry, so events with no fields carry no "data" key.
			payload.put("meta", meta);
			if (data.length() > 0)
				payload.put("data", data);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#prepareSingleEvent()) Unable to create valid JSON");
		}

		final EventModel event = new EventModel();
		event.setUrl(url);
		event.setMethod(method);
		event.setPayload(payload);

		D360Log.i("(D360Events#prepareSingleEvent()) EventModel payload: "
				+ payload.toString());

		return event;
	}

	private void ovlCommonEvent(final String name, final String assetUrl,
			final String overlayId, final String campaignId,
			final String campaignStepId, final String senderId,
			final String notificationId, final String fullCampaignStepId,
			final String announcerNotificationId, final String deeplink,
			final String url) {
		// Empty and null strings are left out, so the server never gets blank ids.
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", name);
			if (D360String.isNotNullOrEmpty(assetUrl))
				data.put("assetUrl", assetUrl);
			if (D360String.isNotNullOrEmpty(overlayId))
				data.put("overlayId", overlayId);
			if (D360String.isNotNullOrEmpty(campaignId))
				data.put("campaignId", campaignId);
			if (D360String.isNotNullOrEmpty(campaignStepId))
				data.put("campaignStepId", campaignStepId);
			if (D360String.isNotNullOrEmpty(senderId))
				data.put("senderId", senderId);
			if (D360String.isNotNullOrEmpty(notificationId))
				data.put(FIELD_NOTIFICATION_ID, notificationId);
			if (D360String.isNotNullOrEmpty(fullCampaignStepId))
				data.put("fullCampaignStepId", fullCampaignStepId);
			if (D360String.isNotNullOrEmpty(announcerNotificationId))
				data.put("announcerNotificationId", announcerNotificationId);
			if (D360String.isNotNullOrEmpty(deeplink))
				data.put(FIELD_DEEPLINK, deeplink);
			if (D360String.isNotNullOrEmpty(url))
				data.put("url", url);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#ovlCommonEvent()) " + "Invalid JSON constructed");
		}

		// meta always holds the name here unless the first put failed. So in practice the event
		// goes out even when every id is null or empty.
		if (data.length() > 0 || meta.length() > 0) {
			D360Log.i("(D360Events#ovlCommonEvent()) Parameters: " + data.toString());
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}
	}

	private void sendBroadcastToOverlayActivity(final String action) {
		// Without an application context the broadcast is skipped silently.
		if (D360SdkInternalCore.getApplicationContext() != null) {
			final Intent intent = new Intent();
			// The action names the install receiver broadcast. The overlay state is carried in the
			// "action" extra.
			intent.setAction("de.d360.android.sdk.v2.broadcast.D360InstallReceiver");
			intent.putExtra("action", action);
			D360SdkInternalCore.getApplicationContext().sendBroadcast(intent);
		}
	}

	/**
	 * Allows to send 'ann_NotificationBatchError' event
	 * 
	 * @param announcerNotificationId
	 *            - announcer's notification Id
	 */
	public void annNotificationBatchError(
			final String announcerNotificationId) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "ann_NotificationBatchError");
			if (D360String.isNotNullOrEmpty(announcerNotificationId))
				data.put("announcerNotificationId", announcerNotificationId);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#psPushReceived()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	/**
	 * Allows to send 'ann_NotificationBatchReceived' event
	 * 
	 * @param announcerNotificationId
	 *            - announcer's notification ID
	 */
	public void annNotificationBatchReceived(
			final String announcerNotificationId) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "ann_NotificationBatchReceived");
			if (D360String.isNotNullOrEmpty(announcerNotificationId))
				data.put("announcerNotificationId", announcerNotificationId);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#psPushReceived()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	/**
	 * Allows to send 'app_AppClosed' event to portal which would mark the end
	 * of the app activity by the user
	 * 
	 * @param nextState
	 *            - activity which has brought user to the background
	 */
	public void appClosed(final String nextState) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "app_AppClosed");
			// A null nextState sends the event without that field.
			if (nextState != null)
				data.put(FIELD_NEXT_STATE, nextState);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#appClosed()) Unable to create valid JSON");
		}

		if (data.length() > 0 || meta.length() > 0) {
			// The closing event is queued before the overlay and instance state are reset and the
			// deeplink is popped.
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}

		/* CLEAR PREVIOUS OVERLAY RELATED INFO */
		D360DisplayOverlayActivity.assetFilename = null;
		D360SdkInternalCore.resetCurrentInstance();

		if (D360SdkInternalCore.getD360SharedPreferences() != null) {
			// The stored deeplink is removed on close, so it is not reused by a later open.
			D360SdkInternalCore.getD360SharedPreferences().popDeeplink();
		}

		// The pack service is told to send only after app_AppClosed has been queued.
		D360SdkInternalCore.getEventsPackService().send();
	}

	/**
	 * Allows to send 'app_InstallationAttribution' event
	 * 
	 * @param installReferrer
	 *            - install referrer
	 * @param appStore
	 *            - the name of the store where application was downloaded from
	 * @param playServicesVersion
	 *            - version of Google Play Services
	 */
	public void appInstallReferrerReceived(final String installReferrer,
			final String appStore, final int playServicesVersion) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "app_InstallationAttribution");

			// Values are put even when null, so keys with a null value are not added.
			data.put("installReferrer", installReferrer);
			data.put("appStore", appStore);
			data.put("playServicesVersion", playServicesVersion);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#sendInstallReferrer()) Invalid JSON constructed");
		}

		// The event is sent only when a referrer is present. The queued flag and its timestamp are
		// written just before sending, so they are set even if the event is later dropped.
		if (data.length() > 0 || meta.length() > 0) {
			if (installReferrer != null) {
				/* Remember that the event has been queued */
				if (D360SdkInternalCore.getD360SharedPreferences() != null) {
					D360SdkInternalCore.getD360SharedPreferences()
							.setInstallReferrerEventQueued(true);
					final Date curDate = D360Date.getCurrentDate();
					D360SdkInternalCore
							.getD360SharedPreferences()
							.setInstallReferrerEventQueuedTimestamp(
									D360Date.getTimestampFromDate(curDate));
				}
				// Forced, so the attribution is queued even before the first start response
				// arrives.
				sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
			}
		}
	}

	/**
	 * Allows to send 'app_AppOpened' event to portal which would mark
	 * continuation of the app activity of the user
	 * 
	 * @param previousState
	 *            - previous activity state
	 * @param deeplink
	 *            - deep link for the current activity state
	 */
	public void appOpened(final String previousState, final String deeplink) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "app_AppOpened");
			meta.put("appVersion", AppInstanceInfo.getAppVersion());
			meta.put("sdkVersion", AppInstanceInfo.getSdkVersion());

			if (D360SdkInternalCore.getD360SharedPreferences()
					.hasGcmRegistrationId()) {
				final String gcmRegistrationId = D360SdkInternalCore
						.getD360SharedPreferences().getGcmRegistrationId();
				meta.put("token", gcmRegistrationId);
			}

			if (previousState != null)
				data.put(FIELD_PREVIOUS_STATE, previousState);
			if (deeplink != null)
				data.put(FIELD_DEEPLINK, deeplink);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#appOpened()) Unable to create valid JSON");
		}

		// app_AppOpened goes out before the hardware check and the GCM registration request below.
		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}

		String savedDeviceInfoHash = null;

		if (D360SdkInternalCore.getD360SharedPreferences() != null
				&& D360SdkInternalCore.getD360SharedPreferences()
						.hasDeviceInfoHash()) {
			savedDeviceInfoHash = D360SdkInternalCore
					.getD360SharedPreferences().getDeviceInfoHash();
		}

		// A null saved hash makes appReportHardwareConfig send nothing.
		appReportHardwareConfig(savedDeviceInfoHash);

		D360Log.d("(D360Events#appOpened()) " + "Trying to get GCM registration key");

		/* try to register in GCM by invoking service */
		if (D360SdkInternalCore.getApplicationContext() != null) {
			final Intent intent = new Intent(
					D360SdkInternalCore.getApplicationContext(),
					D360RequestService.class);
			intent.putExtra("action", "gcm:register");
			D360SdkInternalCore.getApplicationContext().startService(intent);
		}
	}

	/**
	 * Sends the current device info to the devices endpoint if the hardware
	 * configuration has changed since the last report (info that was provided
	 * within savedDeviceInfoHash)
	 * 
	 * @param savedDeviceInfoHash
	 *            - hash code of the last saved device info
	 */
	public void appReportHardwareConfig(final String savedDeviceInfoHash) {
		final String currentDeviceInfoHash = DeviceInfo.getDeviceInfoHash();

		// A report is sent only when airplane mode is off, a current hash exists, and it differs
		// from a non-null saved hash. With no saved hash, as when none was ever stored, nothing is
		// sent.
		if (!D360SdkInternalCore.getApplicationStateService()
				.isAirplaneModeOn()
				&& (currentDeviceInfoHash != null && !currentDeviceInfoHash
						.equals(savedDeviceInfoHash) && savedDeviceInfoHash != null)) {
			D360Log.d("(D360Events#appReportHardwareConfig()) "
					+ "Current device hash: " + savedDeviceInfoHash
					+ ", saved hash: " + currentDeviceInfoHash);

			// The device info goes to the devices endpoint as a PATCH under the device id, not as
			// an event. So canSendEvents does not gate it.
			final JSONObject jsonDeviceInfo = new DeviceInfo()
					.getJsonDeviceInfo();
			final String deviceId = (D360SdkInternalCore.getExternalStorage() != null) ? D360SdkInternalCore
					.getExternalStorage().getDeviceId() : null;

			// Without a stored device id, neither the PATCH nor the GCM re-registration below
			// happens.
			if (deviceId != null) {
				/* add deviceId to the payload */
				try {
					jsonDeviceInfo.put(FIELD_ID, deviceId);
				} catch (final JSONException e) {
					D360Log.e("(D360Events#appReportHardwareConfig()) "
							+ "Can't add device Id to device report JSON payload");
				}

				if (D360SdkInternalCore.getActivity() != null) {
					final Runnable r = new Runnable() {
						public void run() {
							D360SdkInternalCore.getQueue()
									.addToHttpQueue(
											D360Config.getDevicesUri(deviceId),
											"PATCH", jsonDeviceInfo.toString());
						}
					};

					D360SdkInternalCore.getActivity().runOnUiThread(r);

				} else {
					D360SdkInternalCore.getQueue().addToHttpQueue(
							D360Config.getDevicesUri(deviceId), "PATCH",
							jsonDeviceInfo.toString());
				}

				// Registration is dispatched only when no task named requestServiceGcmRegistration
				// is already running, so two registrations are not started side by side. The
				// stored registration time is zeroed first.
				final boolean flag = Manager.getInstance().isRunning(
						"requestServiceGcmRegistration");
				if (!flag) {
					D360SdkInternalCore.getD360SharedPreferences()
							.setGcmRegistrationTime(0L);
					GcmService.dispatchRegistrationService();
				}
			}
		}
	}

	/**
	 * Allows to send 'bnr_BannerParametersUpdated' event
	 * @param source - banner source
	 * @param placement - banner's placement position
	 * @param externalCampaignUrl - URL for external banner campaign
	 * @param rotationOnFocusEnabled - banner rotation on focus flag
	 * @param rotationOnEmpty - indicates what happens when banner content is empty
	 */
	public void bannerParametersUpdated(final String source,
			final String placement, final String externalCampaignUrl,
			final boolean rotationOnFocusEnabled, final String rotationOnEmpty) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "bnr_BannerParametersUpdated");

			data.put("banner.source", source);
			data.put("banner.placement", placement);
			data.put("banner.external.campaign.url", externalCampaignUrl);
			data.put("banner.rotation.onfocus.enabled", rotationOnFocusEnabled);
			data.put("banner.rotation.onempty", rotationOnEmpty);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#sdkSessionStart()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	/**
	 * Allows to send a banner event with the given name
	 * 
	 */
	public void bnrEvent(final String name, final ExecutionState bannerEventInfo) {
		JSONObject data = new JSONObject();
		JSONObject meta = new JSONObject();

		try {
			// If decoration throws, data keeps the object passed in, with whatever was written
			// before the failure.
			data = bannerEventInfo.decorateEventDataSection(data);
		} catch (JSONException jsonException) {
			D360Log.e("(D360Events#bnrEvent) "
					+ "Can't create data payload for event");
		}

		// The name is added only when decorateEventDataSection produced fields. An empty data
		// section, including the case where it threw on the first write, sends nothing.
		if (data.length() > 0) {
			try {
				meta.put("name", name);
			} catch (JSONException jsonException) {
				D360Log.e("(D360Events#bnrEvent) "
						+ "Can't create meta payload for event");
			}

			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}
	}

	/**
	 * Allows to send 'dbg_DuplicatedPushReceived' event - in case if
	 * Notification, that has already been received, is still in the system tray
	 * 
	 * @param senderId
	 *            - D360 marker which identifies the related notification
	 */
	public void dbgDuplicatedPushReceived(final String senderId) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "dbg_DuplicatedPushReceived");
			data.put("senderId", senderId);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#dbgDuplicatedPushReceived()) " + "Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	public void dbgPushServiceRegistrationFailed(final String errorCode, String message) {

        JSONObject data = new JSONObject();
        JSONObject meta = new JSONObject();

        try {

            meta.put("name", "dbg_PushServiceRegistrationFailed");
            data.put("errorCode", errorCode);
            data.put("message", message);

        } catch (JSONException e) {
            D360Log.i("(D360Events#dbgPushServiceRegistrationFailed()) Invalid JSON constructed. " + "Message: " + e.getMessage());
        }

        if (data.length() > 0 || meta.length() > 0) {
            sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
        }

    }

	/**
	 * Allows to send 'dbg_SdkValuesList' event
	 * 
	 * @param params
	 *            - map of key=>value
	 */
	public void dbgSdkValuesList(final Map<String, Object> params) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		// The entries are added before the name, so a null or empty map sends no event at all. A
		// failing entry is skipped and the rest are still added.
		if (params != null) {
			/* Sending parameters through */
			for (final Map.Entry<String, Object> entry : params.entrySet()) {
				try {
					data.put(entry.getKey(), entry.getValue());
				} catch (final JSONException e) {
					D360Log.d("(D360Events#dbgSdkValuesList()) "
							+ "Invalid JSON constructed");
				} catch (final ClassCastException ex) {
					D360Log.d("(D360Events#dbgSdkValuesList()) "
							+ "Invalid parameters array received");
				}
			}
		}

		if (data.length() > 0 || meta.length() > 0) {
			try {
				// Added after the loop on purpose. meta is empty until here, so the check above
				// depends on data alone.
				meta.put("name", "dbg_SdkValuesList");
			} catch (final JSONException e) {
			}
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}
	}

	/**
	 * Send a special SDK event with a Pong, a reply for the Ping request from
	 * the server
	 */
	public void dbgSendPongEvent(final String senderId) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "sdk_Pong");
			// A null sender id still sends the pong, with only the name.
			if (senderId != null)
				data.put("senderId", senderId);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#dbgSendPongEvent()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
			D360Log.i("(D360Events#dbgSendPongEvent()) Pong event sent");
		}
	}

	/**
	 * Allows to send 'ntf_AppOpenedByNotification' event
	 * @param indirectOpenDetected - direct or indirect open
	 * @param indirectOpenElapsedTime - in case of indirect open, this is an elapsed time since notification click
	 * @param indirectOpenTimeout - in case of indirect open, this is the value of the indirectOpenTimeout config value
	 */
	public void ntfAppOpenedByNotification(final String notificationId,
			final String campaignId, final String campaignStepId,
			final String campaignFullStepId, final String senderId,
			final String announcerNotificationId,
			boolean indirectOpenDetected, long indirectOpenElapsedTime, long indirectOpenTimeout) {

		JSONObject data = new JSONObject();
		JSONObject meta = new JSONObject();
		boolean sendEvent = false;

		try {
			meta.put("name", "ntf_AppOpenedByNotification");
			data.put("notificationId", notificationId);

			// The event is sent only when a notification id is present. All other fields are
			// optional.
			if (D360String.isNotNullOrEmpty(notificationId)) {
				data.put(FIELD_NOTIFICATION_ID, notificationId);
				sendEvent = true;
			}

			if (D360String.isNotNullOrEmpty(campaignId)) {
				data.put("campaignId", campaignId);
			}

			if (D360String.isNotNullOrEmpty(campaignStepId)) {
				data.put("campaignStepId", campaignStepId);
			}

			if (D360String.isNotNullOrEmpty(campaignFullStepId)) {
				data.put("campaignFullStepId", campaignFullStepId);
			}

			if (D360String.isNotNullOrEmpty(senderId)) {
				data.put("senderId", senderId);
			}

			if (D360String.isNotNullOrEmpty(announcerNotificationId)) {
				data.put("announcerNotificationId", announcerNotificationId);
			}

			data.put("indirectOpenDetected", indirectOpenDetected);
			/* Additional fields in case of indirect notification */
			if (indirectOpenDetected) {
				data.put("indirectOpenElapsedTime", indirectOpenElapsedTime);
				data.put("indirectOpenTimeout", indirectOpenTimeout);
			}

		} catch (final JSONException e) {
			D360Log.i("(D360Events#ntfAppOpenedByNotification()) " + "Invalid JSON constructed. Message: " + e.getMessage());
		}

		if ((data.length() > 0 || meta.length() > 0) && sendEvent) {
			// Not forced. Notification opens are dropped while canSendEvents is false.
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}
	}

	/**
	 * Allows to send 'ntf_NotificationCancelled' event
	 * 
	 * @param notificationId
	 *            - ID of the related notification
	 * @param campaignId
	 *            - ID of the related campaign
	 * @param campaignStepId
	 *            - ID of the campaign step (optional)
	 * @param fullCampaignStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param senderId
	 *            - D360 marker which identifies the related notification
	 * @param announcerNotificationId
	 *            - Announcer marker which identifies the related notification
	 */
	public void ntfNotificationCancelled(final String notificationId,
			final String campaignId, final String campaignStepId,
			final String fullCampaignStepId, final String senderId,
			final String announcerNotificationId) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "ntf_NotificationCancelled");

			if (D360String.isNotNullOrEmpty(campaignId))
				data.put("campaignId", campaignId);
			if (D360String.isNotNullOrEmpty(campaignStepId))
				data.put("campaignStepId", campaignStepId);
			if (D360String.isNotNullOrEmpty(fullCampaignStepId))
				data.put("fullCampaignStepId", fullCampaignStepId);
			if (D360String.isNotNullOrEmpty(senderId))
				data.put("senderId", senderId);
			if (D360String.isNotNullOrEmpty(notificationId))
				data.put(FIELD_NOTIFICATION_ID, notificationId);
			if (D360String.isNotNullOrEmpty(announcerNotificationId))
				data.put("announcerNotificationId", announcerNotificationId);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#ntfNotificationCancelled()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}
	}

	/**
	 * Allows to send 'ntf_NotificationClicked' event
	 * 
	 * @param notificationId
	 *            - ID of the related notification
	 * @param campaignId
	 *            - ID of the related campaign - optional
	 * @param campaignStepId
	 *            - ID of the campaign step (optional)
	 * @param campaignFullStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param senderId
	 *            - D360 marker which identifies the related notification
	 * @param announcerNotificationId
	 *            - Announcer marker which identifies the related notification
	 * @param indirectOpenDetected - direct or indirect open
	 * @param indirectOpenElapsedTime - in case of indirect open, this is an elapsed time since notification click
	 * @param indirectOpenTimeout - in case of indirect open, this is the value of the indirectOpenTimeout config value
	 */
	public void ntfNotificationClicked(final String notificationId,
			final String campaignId, final String campaignStepId,
			final String campaignFullStepId, final String senderId,
			final String announcerNotificationId,
			boolean indirectOpenDetected, long indirectOpenElapsedTime, long indirectOpenTimeout) {

		JSONObject data = new JSONObject();
		JSONObject meta = new JSONObject();
		boolean sendEvent = false;

		try {
			meta.put("name", "ntf_NotificationClicked");

			// A missing or empty notification id suppresses the event entirely, even when the
			// other ids are present.
			if (D360String.isNotNullOrEmpty(notificationId)) {
				data.put(FIELD_NOTIFICATION_ID, notificationId);
				sendEvent = true;
			}
			
			if (D360String.isNotNullOrEmpty(campaignId))
				data.put("campaignId", campaignId);
			if (D360String.isNotNullOrEmpty(campaignStepId))
				data.put("campaignStepId", campaignStepId);
			if (D360String.isNotNullOrEmpty(campaignFullStepId))
				data.put("campaignFullStepId", campaignFullStepId);
			if (D360String.isNotNullOrEmpty(senderId))
				data.put("senderId", senderId);
			if (D360String.isNotNullOrEmpty(announcerNotificationId))
				data.put("announcerNotificationId", announcerNotificationId);

			data.put("indirectOpenDetected", indirectOpenDetected);
			/* Additional fields in case of indirect notification */
			if (indirectOpenDetected) {
				data.put("indirectOpenElapsedTime", indirectOpenElapsedTime);
				data.put("indirectOpenTimeout", indirectOpenTimeout);
			}

		} catch (final JSONException e) {
			D360Log.d("(D360Events#ntfNotificationClicked()) " + "Invalid JSON constructed");
		}

		if ((data.length() > 0 || meta.length() > 0) && sendEvent) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}
	}

	/**
	 * Allows to send 'ntf_NotificationNotShown' event
	 * 
	 * @param notificationId
	 *            - ID of the related notification
	 * @param campaignId
	 *            - ID of the related campaign - optional
	 * @param campaignStepId
	 *            - ID of the campaign step (optional)
	 * @param campaignFullStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param senderId
	 *            - D360 marker which identifies the related notification - optional
	 * @param announcerNotificationId
	 *            - Announcer marker which identifies the related notification - optional
	 * @param reason
	 *            - reason why the notification was not shown - optional
	 */
	public void ntfNotificationNotShown(final String notificationId,
			final String campaignId, final String campaignStepId,
			final String campaignFullStepId, final String senderId,
			final String announcerNotificationId, final String reason) {

		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();
		boolean sendEvent = false;

		try {
			meta.put("name", "ntf_NotificationNotShown");

			// As with clicks, the notification id decides whether anything is sent.
			if (D360String.isNotNullOrEmpty(notificationId)) {
				data.put(FIELD_NOTIFICATION_ID, notificationId);
				sendEvent = true;
			}
			if (D360String.isNotNullOrEmpty(campaignId))
				data.put("campaignId", campaignId);
			if (D360String.isNotNullOrEmpty(campaignStepId))
				data.put("campaignStepId", campaignStepId);
			if (D360String.isNotNullOrEmpty(campaignFullStepId))
				data.put("campaignFullStepId", campaignFullStepId);
			if (D360String.isNotNullOrEmpty(senderId))
				data.put("senderId", senderId);
			if (D360String.isNotNullOrEmpty(announcerNotificationId))
				data.put("announcerNotificationId", announcerNotificationId);
			if (D360String.isNotNullOrEmpty(reason))
				data.put("reason", reason);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#ntfNotificationNotShown()) Invalid JSON constructed");
		}

		if (data.length() > 0 && sendEvent) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}
	}

	/**
	 * Allows to send 'ovl_OverlayClicked' event
	 * 
	 * @param overlayId
	 *            - ID of overlay which is displayed
	 * @param campaignId
	 *            - id of the related campaign
	 * @param campaignStepId
	 *            - campaign step id
	 * @param senderId
	 *            - top-level ID of the related notification
	 * @param notificationId
	 *            - internal ID of the related notification
	 * @param fullCampaignStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param announcerNotificationId
	 *            - Announcer notification ID
	 * @param deeplink
	 *            - deeplink for overlay click
	 * @param url
	 *            - referred web-URL for overlay click
	 */
	public void ovlOverlayClicked(final String overlayId,
			final String campaignId, final String campaignStepId,
			final String senderId, final String notificationId,
			final String fullCampaignStepId,
			final String announcerNotificationId, final String deeplink,
			final String url) {
		// The asset URL is only set for the downloaded event, so it passes null here.
		ovlCommonEvent("ovl_OverlayClicked", null, overlayId, campaignId,
				campaignStepId, senderId, notificationId, fullCampaignStepId,
				announcerNotificationId, deeplink, url);
	}

	/**
	 * Allows to send 'ovl_OverlayCloseButtonClicked' event
	 * 
	 * @param overlayId
	 *            - ID of overlay which is displayed
	 * @param campaignId
	 *            - id of the related campaign
	 * @param campaignStepId
	 *            - campaign step id
	 * @param senderId
	 *            - top-level ID of the related notification
	 * @param notificationId
	 *            - internal ID of the related notification
	 * @param fullCampaignStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param announcerNotificationId
	 *            - Announcer notification ID
	 * @param deeplink
	 *            - deeplink for overlay click
	 * @param url
	 *            - referred webURL for overlay click
	 */
	public void ovlOverlayCloseButtonClicked(final String overlayId,
			final String campaignId, final String campaignStepId,
			final String senderId, final String notificationId,
			final String fullCampaignStepId,
			final String announcerNotificationId, final String deeplink,
			final String url) {
		ovlCommonEvent("ovl_OverlayCloseButtonClicked", null, overlayId,
				campaignId, campaignStepId, senderId, notificationId,
				fullCampaignStepId, announcerNotificationId, deeplink, url);
	}

	/**
	 * Allows to send 'ovl_OverlayClosed' event
	 * 
	 * @param overlayId
	 *            - ID of overlay which is displayed
	 * @param campaignId
	 *            - id of the related campaign
	 * @param campaignStepId
	 *            - campaign step id
	 * @param senderId
	 *            - top-level ID of the related notification
	 * @param notificationId
	 *            - internal ID of the related notification
	 * @param fullCampaignStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param announcerNotificationId
	 *            - Announcer notification ID
	 */
	public void ovlOverlayClosed(final String overlayId,
			final String campaignId, final String campaignStepId,
			final String senderId, final String notificationId,
			final String fullCampaignStepId,
			final String announcerNotificationId) {
		ovlCommonEvent("ovl_OverlayClosed", null, overlayId, campaignId,
				campaignStepId, senderId, notificationId, fullCampaignStepId,
				announcerNotificationId, null, null);
	}

	/**
	 * Allows to send 'ovl_OverlayDownloaded' event
	 * 
	 * @param filename
	 *            - asset URL of the downloaded overlay
	 * @param overlayId
	 *            - ID of overlay which is displayed
	 * @param campaignId
	 *            - id of the related campaign
	 * @param campaignStepId
	 *            - campaign step id
	 * @param senderId
	 *            - top-level ID of the related notification
	 * @param notificationId
	 *            - internal ID of the related notification
	 * @param fullCampaignStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param announcerNotificationId
	 *            - Announcer notification ID
	 */
	public void ovlOverlayDownloaded(final String filename,
			final String overlayId, final String campaignId,
			final String campaignStepId, final String senderId,
			final String notificationId, final String fullCampaignStepId,
			final String announcerNotificationId) {
		// The downloaded file name is sent as assetUrl.
		ovlCommonEvent("ovl_OverlayDownloaded", filename, overlayId,
				campaignId, campaignStepId, senderId, notificationId,
				fullCampaignStepId, announcerNotificationId, null, null);
	}

	/**
	 * Allows to send 'ovl_OverlayFocusLost' event
	 * 
	 * @param overlayId
	 *            - ID of overlay which is displayed
	 * @param campaignId
	 *            - id of the related campaign
	 * @param campaignStepId
	 *            - campaign step id
	 * @param senderId
	 *            - top-level ID of the related notification
	 * @param notificationId
	 *            - internal ID of the related notification
	 * @param fullCampaignStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param announcerNotificationId
	 *            - Announcer notification ID
	 */
	public void ovlOverlayFocusLost(final String overlayId,
			final String campaignId, final String campaignStepId,
			final String senderId, final String notificationId,
			final String fullCampaignStepId,
			final String announcerNotificationId) {
		ovlCommonEvent("ovl_OverlayFocusLost", null, overlayId, campaignId,
				campaignStepId, senderId, notificationId, fullCampaignStepId,
				announcerNotificationId, null, null);
	}

	/**
	 * Allows to send 'ovl_OverlayOpened' event
	 * 
	 * @param overlayId
	 *            - ID of overlay which is displayed
	 * @param campaignId
	 *            - id of the related campaign
	 * @param campaignStepId
	 *            - campaign step id
	 * @param senderId
	 *            - top-level ID of the related notification
	 * @param notificationId
	 *            - internal ID of the related notification
	 * @param fullCampaignStepId
	 *            - ID of the full version of campaign step (optional)
	 * @param announcerNotificationId
	 *            - Announcer notification ID
	 */
	public void ovlOverlayOpened(final String overlayId,
			final String campaignId, final String campaignStepId,
			final String senderId, final String notificationId,
			final String fullCampaignStepId,
			final String announcerNotificationId) {
		ovlCommonEvent("ovl_OverlayOpened", null, overlayId, campaignId,
				campaignStepId, senderId, notificationId, fullCampaignStepId,
				announcerNotificationId, null, null);
	}

	/**
	 * Allows to send 'psh_PushReceived' event and mark that the push
	 * notification has been received
	 * 
	 * @param senderId
	 *            - marker which identifies the related notification
	 * @param campaignId
	 *            - ID of the related campaign
	 * @param campaignStepId
	 *            - id of the campaign step
	 * @param notificationId
	 *            - ID of the related notification
	 */
	public void pshPushReceived(final String senderId,
			final String campaignId, final String campaignStepId,
			final String notificationId) {

		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "psh_PushReceived");

			if (D360String.isNotNullOrEmpty(senderId))
				data.put("senderId", senderId);
			if (D360String.isNotNullOrEmpty(campaignId))
				data.put("campaignId", campaignId);
			if (D360String.isNotNullOrEmpty(campaignStepId))
				data.put("campaignStepId", campaignStepId);
			if (D360String.isNotNullOrEmpty(notificationId))
				data.put(FIELD_NOTIFICATION_ID, notificationId);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#psPushReceived()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	/**
	 * Allows to send first start request to CRM and parse the returned
	 * configuration
	 * 
	 * @param fakeFirstStart
	 *            - whether to send 'app_AppOpened' after a response was parsed
	 * @return - JSON response, if any
	 */
	public String registerInCrm(final boolean fakeFirstStart) {

		// Stays null on missing storage, on an ineligible first start state, on a thrown
		// FirstStartSentException, or when the server returned nothing.
		String resultResponse = null;

		// Both storages are needed, because the branch below reads the referrer, the first start
		// state and the device and person ids. If either is missing, the overlay gets an error
		// broadcast and null is returned.
		if (D360SdkInternalCore.getD360SharedPreferences() == null
				|| D360SdkInternalCore.getExternalStorage() == null) {
			D360Log.e("(D360Events#registerInCrm()) "
					+ "Preferences: "
					+ (D360SdkInternalCore.getD360SharedPreferences() == null ? "IS NULL"
							: "NOT NULL")
					+ " ExternalData: "
					+ (D360SdkInternalCore.getExternalStorage() == null ? "IS NULL"
							: "NOT NULL"));
			sendBroadcastToOverlayActivity("overlay:error");

		} else {
            final String referrerString;
			if (D360SdkInternalCore.getD360SharedPreferences()
					.hasPlayStoreReferrer()) {
				referrerString = D360SdkInternalCore
                        .getD360SharedPreferences().getPlayStoreReferrer();
			}
            else
            {
                referrerString = null;
            }

			final int firstStartState = D360SdkInternalCore
					.getD360SharedPreferences().getAppFirstStartState();

			// Only the NOT_ATTEMPTED and FAILED states send a request. Any other state skips the
			// network call and returns null.
			if (D360SharedPreferences.APP_FIRST_START_NOT_ATTEMPTED == firstStartState
					|| D360SharedPreferences.APP_FIRST_START_FAILED == firstStartState) {

				// Event tracking is switched on before the request is built. It stays on even if
				// the request later fails or throws.
				D360SdkInternalCore.getD360SharedPreferences()
						.setCanTrackEvents(true);

				final JSONObject requestPayload = new JSONObject();
				final JSONObject customerPayload = new JSONObject();

				try {
					final JSONObject deviceInfoJSON = new DeviceInfo()
							.getJsonDeviceInfo();

					// The stored device id is used only when DeviceInfo did not already supply an
					// "id". An id from DeviceInfo is never overwritten.
					if (!deviceInfoJSON.has(FIELD_ID)
							&& D360SdkInternalCore.getExternalStorage()
									.hasDeviceId()) {
						deviceInfoJSON.put(
								FIELD_ID,
								D360SdkInternalCore.getExternalStorage()
										.getDeviceId());
					}

					if (D360SdkInternalCore.getExternalStorage().hasPersonId()) {
						customerPayload.put(
								FIELD_ID,
								D360SdkInternalCore.getExternalStorage()
										.getPersonId());
					}

					final JSONObject appInstanceInfo = AppInstanceInfo
							.getAppInstancePayload();

					// The Play Store referrer travels inside appInstance, not at the top level of
					// the request.
					if (referrerString != null) {
						appInstanceInfo.put("installReferrer", referrerString);
					}

					requestPayload.put("device", deviceInfoJSON);
					requestPayload.put("appInstance", appInstanceInfo);

					if (customerPayload.length() != 0) {
						requestPayload.put("person", customerPayload);
					}

					final JSONObject misc = new JSONObject();

					if (D360SdkInternalCore.isAppUpdated()) {
						misc.put("customerAppUpdateDetected", true);
					}

					// On a retry after FAILED, the payload carries misc.fakeFirstStart = true.
					// Only the very first attempt goes out without that flag.
					if (!(D360SharedPreferences.APP_FIRST_START_NOT_ATTEMPTED == firstStartState)) {
						misc.put("fakeFirstStart", true);
					}

					if (misc.length() > 0) {
						requestPayload.put("misc", misc);
					}

				} catch (final JSONException e) {
					D360Log.d("(D360Events#registerInCrm()) "
							+ "Invalid JSON constructed");
					sendBroadcastToOverlayActivity("overlay:error");
				}

				D360Log.i("(D360Events#registerInCrm()) First start " + "request parameters: "
						+ requestPayload.toString());

				// If a JSONException hit before the first put, the payload is still empty and no
				// request is made. Partial payloads built before a later failure are still sent.
				if (requestPayload.length() > 0) {
					try {
						final String jsonResponse = RequestUtils
								.makeFirstStartRequest(
										D360Config.getRegistrationUri(),
										requestPayload.toString());

						resultResponse = jsonResponse;

						if (jsonResponse != null) {
							D360Log.i("(D360Events#registerInCrm()) Parse " + "response: "
									+ jsonResponse);

							CrmFirstStartResponseParser.parse(jsonResponse);

							// This runs only after a non-null response was parsed. app_AppOpened
							// is never sent from here when the server gave no answer.
							if (fakeFirstStart)
								appOpened(null, null);
						} else {
							D360Log.e("(D360Events#registerInCrm()) No response"
									+ " for parsing");
							if (D360SdkInternalCore.getApplicationContext() != null) {
								sendBroadcastToOverlayActivity("overlay:error");
							}
						}

						if (D360SharedPreferences.APP_FIRST_START_RECEIVED != D360SdkInternalCore
								.getD360SharedPreferences()
								.getAppFirstStartState()) {

							D360SdkInternalCore
									.getD360SharedPreferences()
									.setAppFirstStartState(
											D360SharedPreferences.APP_FIRST_START_FAILED);
						}
					} catch (final FirstStartSentException e) {
						D360Log.e("(D360Events#registerInCrm()) First Start "
								+ "Request invoked after app first start");
						sendBroadcastToOverlayActivity("overlay:error");
					}

				}
			}
		}

		D360Log.i("(D360Events#registerInCrm()) Finishing now");
		return resultResponse;
	}

	/**
	 * Allows to send 'sdk_SdkDoNotTrack' event
	 * 
	 * @param requestedState
	 *            - state, requested by the app (true => do not track; false =>
	 *            normal tracking operation)
	 * @param currentState
	 *            - current state
	 */
	public void sdkDoNotTrack(final boolean requestedState,
			final boolean currentState) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "sdk_SdkDoNotTrack");
			data.put("requestedState", requestedState);
			data.put("currentState", currentState);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#sdkDoNotTrack()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	/**
	 * Allows to send 'sdk_PushTokenRegistration' event
	 * 
	 * @param token
	 *            - the token returned by GCM during registration
	 * @param gcmAvailable
	 *            - whether Google Play Services are available within device
	 * @param gcmAvailabilityStateCode
	 *            - availability state code of the push services
	 * @param tokenIsSent
	 *            - whether the registration succeeded
	 */
	public void sdkPushTokenRegistration(final String token,
			final boolean gcmAvailable, final int gcmAvailabilityStateCode,
			final boolean tokenIsSent) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "sdk_PushTokenRegistration");

			// All four fields are always written. The event is forced so registration results are
			// reported before tracking is allowed.
			data.put("token", token);
			data.put("pushServicesAvailable", gcmAvailable);
			data.put("pushServicesAvailabilityStateCode",
					gcmAvailabilityStateCode);
			data.put("success", tokenIsSent);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#sdkSessionStart()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	/**
	 * Allows to send 'sdk_SessionEnd' event
	 * 
	 * @param sessionStart
	 *            - time of session start
	 * @param sessionEnd
	 *            - time of session end
	 */
	public void sdkSessionEnd(final long sessionStart, final long sessionEnd) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "sdk_SessionEnd");

			// A session counter of zero or below is left out of the event.
			if (D360SdkInternalCore.getD360SharedPreferences()
					.getSessionCounter() > 0)
				data.put("sessionCounter", D360SdkInternalCore
						.getD360SharedPreferences().getSessionCounter());

			// A length is reported only when both times are positive and the end comes after the
			// start. For example, start 1000 and end 4000 give 3000, while start 4000 and end 1000
			// add nothing.
			if (0 < sessionStart && 0 < sessionEnd) {
				final long sessionLength = sessionEnd - sessionStart;
				D360Log.i("(D360Events#sdkSessionStart()) Session length: "
						+ sessionLength + ", start: " + sessionStart + ", end: "
						+ sessionEnd);
				if (0 < sessionLength)
					data.put("sessionLength", sessionLength);
			}

		} catch (final JSONException e) {
			D360Log.d("(D360Events#sdkSessionStart()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	/**
	 * Allows to send 'sdk_SessionStart' event
	 */
	public void sdkSessionStart() {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "sdk_SessionStart");

			if (D360SdkInternalCore.getD360SharedPreferences()
					.getSessionCounter() > 0)
				data.put("sessionCounter", D360SdkInternalCore
						.getD360SharedPreferences().getSessionCounter());

		} catch (final JSONException e) {
			D360Log.d("(D360Events#sdkSessionStart()) Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, true);
		}
	}

	/**
	 * Queues an event payload array for sending
	 * 
	 * @param url
	 *            - D360 endpoint URL where request will be performed
	 * @param method
	 *            - corresponding method of the Rest API
	 * @param payload
	 *            - array with multiple payloads to be send
	 */
	public void sendEvent(final String url, final String method,
			final JSONArray payload) {
		// This array variant has no force flag and never adds meta, ids or counters. The array is
		// sent exactly as given.
		if (canSendEvents()) {
			final String jsonPayload = payload.toString();

			// Same thread choice as the single-event sendEvent: posted to the UI thread when an
			// activity exists, otherwise run directly.
			if (D360SdkInternalCore.getActivity() != null) {
				final Runnable r = new Runnable() {
					public void run() {
						D360SdkInternalCore.getQueue().addToHttpQueue(url,
								method, jsonPayload);
					}
				};
				D360SdkInternalCore.getActivity().runOnUiThread(r);
			} else {
				D360SdkInternalCore.getQueue().addToHttpQueue(url, method,
						jsonPayload);
			}
		}
	}

	/**
	 * Queues the event for sending to server
	 * 
	 * @param url
	 *            - D360 endpoint URL where request will be performed
	 * @param method
	 *            - corresponding method of the Rest API
	 * @param data
	 *            - JSONObject with event content
	 * @param meta
	 *            - JSONObject with meta content
	 * @param forceSend
	 *            - sends event even if user tracking is disabled or app is not
	 *            yet registered
	 */
	public void sendEvent(final String url, final String method,
			final JSONObject data, final JSONObject meta,
			final boolean forceSend) {
		// forceSend bypasses all three checks in canSendEvents. Install referrer, session, push
		// token, push received, pong, do-not-track and banner parameter events use it, so they are
		// queued even before registration or while tracking is off.
		if (canSendEvents() || forceSend) {
			// prepareSingleEvent writes into the caller's meta object. It also takes the next
			// event counter value, so only events that pass the check above use up a number.
			final EventModel event = prepareSingleEvent(url, method, data, meta);

			final String eventUrl = event.getUrl();
			final String eventMethod = event.getMethod();
			// The payload is turned into a string here, before any thread hop. Changes made later
			// to data or meta do not reach the queued request.
			final String payload = event.getPayload().toString();

			// With a current activity, the enqueue is posted to the UI thread. Without one it runs
			// on the calling thread, so the queue is reached from both.
			if (D360SdkInternalCore.getActivity() != null) {
				final Runnable r = new Runnable() {
					public void run() {
						D360SdkInternalCore.getQueue().addToHttpQueue(
								eventUrl, eventMethod, payload);
					}
				};

				D360SdkInternalCore.getActivity().runOnUiThread(r);

			} else {
				D360SdkInternalCore.getQueue().addToHttpQueue(eventUrl,
						eventMethod, payload);
			}
		}
	}

	/**
	 * Allows to send 'test_SubscribeToTestGroup' event
	 * @param subscriptionId - test group name
	 */
	public void testSubscribeToTestGroup(final String subscriptionId) {
		final JSONObject data = new JSONObject();
		final JSONObject meta = new JSONObject();

		try {
			meta.put("name", "test_SubscribeToTestGroup");

			// The subscription id is sent under the key groupName. A null id sends the event with
			// the name only.
			if (subscriptionId != null)
				data.put("groupName", subscriptionId);

		} catch (final JSONException e) {
			D360Log.d("(D360Events#testSubscribeToTestGroup()) " + "Invalid JSON constructed");
		}

		if (data.length() > 0 || meta.length() > 0) {
			D360Log.i("(D360Events#testSubscribeToTestGroup()) Parameters: " + data.toString());
			sendEvent(D360Config.getEventsUri(), "POST", data, meta, false);
		}
	}
	
	/**
	 * Checks if events can be send to portal based on the first start state,
	 * the appInstanceId and the event tracking flag
	 * 
	 * @return true if events can be send
	 */
	private boolean canSendEvents() {
		boolean send = false;

		// Missing preferences are logged and treated as not allowed to send.
		if (D360SdkInternalCore.getD360SharedPreferences() != null) {
			final boolean firstStartFinished = D360SharedPreferences.APP_FIRST_START_RECEIVED == D360SdkInternalCore
					.getD360SharedPreferences().getAppFirstStartState();
			final boolean instanceIdReceived = D360SdkInternalCore
					.getD360SharedPreferences().hasAppInstanceId();
			final boolean eventTrackingEnabled = D360SdkInternalCore
					.getD360SharedPreferences().getCanTrackCustomerEvents();

			D360Log.i("(D360Events#canSendEvents()) canTrackEvents: "
					+ String.valueOf(eventTrackingEnabled));

			// All three must hold: the first start response received, an app instance id stored,
			// and customer event tracking enabled. Missing preferences always give false.
			if (firstStartFinished && instanceIdReceived && eventTrackingEnabled) {
				send = true;
			}

			D360Log.i("(D360Events#canSendEvents()) send: " + String.valueOf(send));
		} else {
			D360Log.e("(D360Events#canSendEvents()) Shared Preferences are not initialized!");
		}

		return send;
	}

	/**
	 * Singleton instance getter
	 */
	public static D360Events getInstance() {
		return InstanceHolder.instance;
	}
}
