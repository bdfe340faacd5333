package de.d360.android.sdk.v2.parsers;

import android.content.Intent;

import de.d360.android.sdk.v2.net.D360RequestService;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.storage.ExternalStorage;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser which parses a CRM response to the first app start.
 * 
 */
public class CrmFirstStartResponseParser {

	/**
	 * CRM request response can have two sections - data and clientActions. The
	 * data section stores the installation info received from the CRM. The
	 * second section, clientActions, is passed on to the actions parser. If
	 * there is no response or no actions, a running overlay is terminated.
	 */
	public static void parse(String content) {
		JSONObject rootJson = null;

		// Null, empty or invalid content all end in terminateOverlayActivity.
		if (content != null && !content.isEmpty()) {
			try {
				rootJson = new JSONObject(content);
			} catch (JSONException e) {
				D360Log.e("(CrmFirstStartResponseParser#parseRestResponse()) "
						+ "Invalid response received: " + content);
				rootJson = null;
			}
		}

		if (rootJson != null) {
			JSONObject dataJson = rootJson.optJSONObject("data");
			JSONArray clientActionsJson = rootJson.optJSONArray("clientActions");

			// A missing data section does not stop clientActions from being run.
			if (dataJson == null) {
				D360Log.i("(CrmFirstStartResponseParser#parseRestResponse()) No task for me");
			} else {
				parseDataSection(dataJson);
			}

			// Any clientActions array, even an empty one, is handed off, and the overlay is left
			// to ActionsParser. Only a missing array terminates it here.
			if (clientActionsJson != null) {
				JSONObject context = new JSONObject();
				try {
					context.put("source",
							"registerInCrm");
					context.put(
							"isBlocking", true);
				} catch (JSONException e) {
				}
				Intent actionIntent = new Intent(D360SdkInternalCore.getApplicationContext(), D360RequestService.class);
				actionIntent.setAction("parse:actions");
				actionIntent.putExtra("actions",
						clientActionsJson.toString());
				actionIntent.putExtra("context",
						context.toString());

				D360SdkInternalCore.getApplicationContext().startService(actionIntent);
			} else {
				D360Log.i("CrmFirstStartResponseParser::parse() terminate overlay because no actions");

				terminateOverlayActivity();
			}
		} else {
			D360Log.i("CrmFirstStartResponseParser::parse() terminate overlay because no crm response");

			terminateOverlayActivity();
		}
	}

	/**
	 * Data section of the first installed CRM response is important for
	 * application installation in light of its need for application instance
	 * ID. When it is received the device can be considered as responded by CRM.
	 */
	private static void parseDataSection(JSONObject dataJson) {
		D360SharedPreferences d360SharedPreferences = D360SdkInternalCore.getD360SharedPreferences();
		ExternalStorage externalStorage = D360SdkInternalCore.getExternalStorage();

		if (dataJson != null && d360SharedPreferences != null
				&& externalStorage != null) {
			String customerName = dataJson.optString("customer", null);
			String appInstanceId = dataJson.optString("id", null);
			String deviceId = dataJson.optString("deviceId", null);
			String personId = dataJson.optString("personId", null);
			String testId = dataJson.optString("testId", null);

			// All four values must be present; otherwise nothing is stored and the first start
			// state stays unset, so QueuedHttpRequestGateway keeps holding queued requests back.
			// testId is optional.
			if (customerName != null && appInstanceId != null
					&& deviceId != null && personId != null) {
				// keep values that are already stored
				if (!d360SharedPreferences.hasCustomerName()) {
					d360SharedPreferences.setCustomerName(customerName);
				}
				if (!d360SharedPreferences.hasAppInstanceId()) {
					d360SharedPreferences.setAppInstanceId(appInstanceId);
				}
				if (!externalStorage.hasDeviceId()) {
					externalStorage.setDeviceId(deviceId);
				}
				if (!externalStorage.hasPersonId()) {
					externalStorage.setPersonId(personId);
				}

				if (!d360SharedPreferences.hasTestId() && testId != null) {
					d360SharedPreferences.setTestId(testId);
				}

				// Set even when every value was already stored, since a complete data section is
				// what marks the CRM response as received.
				d360SharedPreferences
						.setAppFirstStartState(D360SharedPreferences.APP_FIRST_START_RECEIVED);
			}
		}
	}

	/**
	 * Send overlay activity terminate notification.
	 */
	private static void terminateOverlayActivity() {
		// Unlike ActionsParser, this does not check D360Sdk.isOverlayVisible(); a running overlay
		// activity is enough.
		if (D360SdkInternalCore.getApplicationContext() != null && Manager.getInstance().isRunning("overlayActivity")) {
			Intent intent = new Intent();
			intent.setAction("de.d360.android.sdk.v2.broadcast.D360InstallReceiver");
			intent.putExtra("action",
					"overlay:error");
			D360SdkInternalCore.getApplicationContext().sendBroadcast(intent);
		}
	}
}
