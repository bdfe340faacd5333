/*
 * Fetches the pending notification batch for this app instance from the Announcer server, confirms
 * receipt and passes the payloads on for action handling. The constructor runs every step:
 * askAnnouncer posts to the notifications URI, and parseResponse fills the shared batch id, ids
 * list and actions array. answerWithChecksum then posts an MD5 of the concatenated ids, and
 * runActionsParser starts D360RequestService with a "parse:actions" intent. Creating an instance
 * is what triggers these requests.
 */
package de.d360.android.sdk.v2.parsers;

import android.content.Intent;

import de.d360.android.sdk.v2.net.D360RequestService;
import de.d360.android.sdk.v2.net.RequestUtils;
import de.d360.android.sdk.v2.sdk.D360Config;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncerNotificationsParser {

	private static final String JSON_NOTIFICATIONS_FIELD = "notifications";
	private static final String PAYLOAD_PAYLOAD = "payload";
	/**
	 * Taken from data.id in the response; stays null when the response is missing or malformed,
	 * and is also used to build the confirmation URI.
	 */
	private String announcerNotificationId = null;
	/**
	 * Filled in step with actions, and only for notifications that have both an id and a payload
	 * object, so the checksum covers exactly the payloads handed on.
	 */
	private List<String> ids = new ArrayList<String>();

	private JSONArray actions = new JSONArray();

	/**
	 * Starts checking availability of new notification on D360's Announcer
	 * server.
	 */
	public AnnouncerNotificationsParser() {
		// Order matters: the later two steps read only the state that parseResponse fills.
		parseResponse(askAnnouncer());
		answerWithChecksum();
		runActionsParser();
	}

	/**
	 * Informs D360's Announcer server about successful receipt of notification
	 * list in response of call to this server.
	 */
	private void answerWithChecksum() {
		if (ids.size() > 0) {
			D360Log.i("(AnnouncerNotificationsParser#answerWithChecksum()) Array with IDs: " + ids.toString());

			// generate checksum (MD5 of concatenated IDs)
			String chk = "";
			// Ids are joined in response order with no separator, e.g. "a1" and "b2" give "a1b2"
			// before hashing.
			Iterator<String> iter = ids.iterator();
			while (iter.hasNext()) {
				chk += iter.next();
			}
			// An id can be an empty string, so every id may be empty and leave nothing to hash;
			// then no confirmation is sent.
			if (!chk.isEmpty()) {
				chk = D360String.md5(chk);
			} else {
				chk = null;
			}

			// send checksum to D360 Announcer
			if (chk != null) {
				JSONObject json = null;
				try {
					json = new JSONObject();
					json.put("checksum", chk);
				} catch (JSONException e) {
					D360Log.e("(AnnouncerNotificationsParser#answerWithChecksum()) "
							+ "Can't prepare parameters for sending "
							+ "confirmation on notifications pop");
				}

				// ids is non-empty only if askAnnouncer got a response, which it requests only
				// when preferences exist and hold an app instance id.
				String appInstanceId = D360SdkInternalCore
						.getD360SharedPreferences().getAppInstanceId();
				String uri = D360Config.getNotificationsConfirmUri(appInstanceId, announcerNotificationId);
				RequestUtils.request(uri, "POST", json.toString());
			}
		}
	}

	/**
	 * Makes request to D360's Announcer server to get list of available
	 * notifications with specified application instance ID param.
	 * 
	 * @return request response as text or null, if something went wrong
	 */
	private String askAnnouncer() {
		String appInstanceId;
		String response = null;

		// Without stored preferences or an app instance id, no request is made and null is
		// returned, which parseResponse reports as a batch error.
		if (D360SdkInternalCore.getD360SharedPreferences() != null && D360SdkInternalCore.getD360SharedPreferences().hasAppInstanceId()) {
			appInstanceId = D360SdkInternalCore.getD360SharedPreferences().getAppInstanceId();
			String uri = D360Config.getNotificationsUri(appInstanceId);
			response = RequestUtils.request(uri, "POST", null);
		}
		return response;
	}

	/**
	 * Parses request response from D360's Announcer server and extracts from it
	 * announcer notification ID and notification IDs for returning response
	 * with checksum and JSONObject payload of the notification for
	 * ActionsParser.
	 */
	private void parseResponse(String response) {
		JSONObject jsonRootNode = null;
		JSONArray listOfNotifications = null;
		JSONObject payloadJsonNode = null;
		JSONObject dataJsonNode = null;
		JSONObject notification = null;
		String notificationId = null;

		if (response != null) {
			try {
				jsonRootNode = new JSONObject(response);
			} catch (JSONException e) {
				D360Log.d("(AnnouncerNotificationsParser#parseResponse()) Can't handle JSON response payload");
			}
		}

		if (jsonRootNode != null) {
			dataJsonNode = jsonRootNode.optJSONObject("data");
		}

		if (dataJsonNode != null) {
			announcerNotificationId = dataJsonNode.optString("id", null);
			listOfNotifications = dataJsonNode
					.optJSONArray(JSON_NOTIFICATIONS_FIELD);
		}

		// A null response, unparsable JSON, or a missing data object or id all lead to the error
		// event.
		if (announcerNotificationId != null) {
			D360SdkInternalCore.getEventsService().annNotificationBatchReceived(announcerNotificationId);
		} else {
			D360SdkInternalCore.getEventsService().annNotificationBatchError(null);
		}

		if (listOfNotifications != null) {
			for (int i = 0; i < listOfNotifications.length(); i++) {
				notification = listOfNotifications.optJSONObject(i);
				if (notification == null) {
					continue;
				}

				payloadJsonNode = notification.optJSONObject(PAYLOAD_PAYLOAD);
				notificationId = notification
						.optString("id", null);

				// Skipped entries add neither an id to the checksum nor a payload to the actions.
				if (notificationId == null || payloadJsonNode == null) {
					D360Log.e("(AnnouncerNotificationsParser#parseResponse()) "
							+ "invalid notification JSON in "
							+ "notifications collection in response");
				} else {
					this.ids.add(notificationId);
					this.actions.put(payloadJsonNode);
				}
			}
		}
	}

	private void runActionsParser() {
		// The service is started only when at least one valid notification was collected.
		if (this.actions.length() > 0) {
			// The source "announcer" marks where these actions came from; ActionsParser sends its
			// push-received event only for the source "push".
			JSONObject context = new JSONObject();
			try {
				context.put("source",
						"announcer");
				context.put("announcerNotificationId",
						announcerNotificationId);
			} catch (JSONException e) {
			}

			// Actions and context are passed as JSON strings in the intent extras.
			Intent actionIntent = new Intent(D360SdkInternalCore.getApplicationContext(), D360RequestService.class);
			actionIntent.setAction("parse:actions");
			actionIntent.putExtra("actions",
					actions.toString());
			actionIntent.putExtra("context",
					context.toString());
			D360SdkInternalCore.getApplicationContext().startService(actionIntent);
		}
	}
}
