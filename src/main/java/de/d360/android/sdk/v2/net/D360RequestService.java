/*
 * Background IntentService that does the SDK's network work in response to intents: first-start
 * CRM registration, GCM registration, sending stored events, reporting cancelled notifications and
 * running parsed actions. onHandleIntent reads the action from the intent action, or from an
 * "action" extra, and dispatches to one handler. The registration and queue handlers each claim a
 * named running flag in Manager. A request for a task that is already running is dropped, and the
 * flag is always cleared in finally. Queue.addToHttpQueue starts this service with the events:send
 * action.
 */
package de.d360.android.sdk.v2.net;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import de.d360.android.sdk.v2.parsers.ActionsParser;
import de.d360.android.sdk.v2.push.GcmService;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.db.datasource.QueueMessageDataSource;
import de.d360.android.sdk.v2.storage.db.model.QueueMessageModel;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.List;

public class D360RequestService extends IntentService {

	/**
	 * These values are compared case-insensitively in onHandleIntent. They can arrive as the
	 * intent action or as an "action" extra.
	 */
	public static final String ACTION_KEY_INSTALL_RECEIVER = "install:receiver";
	public static final String ACTION_KEY_NOTIFICATION_CANCEL = "notification:cancel";
	public static final String ACTION_KEY_OVERLAY_DOWNLOAD_IMAGE = "overlay:downloadImage";
	public static final String ACTION_KEY_OVERLAY_START = "overlay:start";
	public static final String ACTION_KEY_PARSE_ACTIONS = "parse:actions";
	public static final String ACTION_KEY_REGISTER_GCM = "gcm:register";
	public static final String ACTION_KEY_SEND_EVENT = "events:send";
	/**
	 * Extra key under which Queue puts the id of the message it just stored.
	 */
	public static final String QUEUE_ID = "queueId";

	/**
	 * Filled by getIdsFromExtras. One service instance can handle several intents in turn, so a
	 * key missing from a later intent leaves the earlier value in place.
	 */
	protected String campaignId = null;
	protected String senderId = null;
	protected String announcerNotificationId = null;
	protected String notificationId = null;

	public D360RequestService() {
		super("D360SdkRequestService");
	}

	/**
	 * Static so it can be called without a service instance. It forwards the notification and
	 * campaign ids from the extras to the events service and does nothing if that service is null.
	 * Any exception is logged and swallowed.
	 */
	public static void cancelNotificationHandler(Intent intent) {
		try {
			if (D360SdkInternalCore.getApplicationContext() == null
					&& D360SdkInternalCore.getApplicationContext() != null) {
				D360SdkInternalCore.initFromService(D360SdkInternalCore
						.getApplicationContext());
			}
			if (D360SdkInternalCore.getEventsService() != null) {
				D360SdkInternalCore.getEventsService().ntfNotificationCancelled(
						intent.getStringExtra("notificationId"), intent
								.getStringExtra("campaignId"), intent
								.getStringExtra("campaignStepId"),
						intent.getStringExtra("campaignFullStepId"),
						intent.getStringExtra("senderId"),
						intent.getStringExtra("announcerNotificationId"));
			}
		} catch (Exception e) {
			D360Log.e("(AssetNotificationParser#cancelNotificationHandler()) Exception caught. Message: "
					+ e.getMessage());
		}
	}

	/**
	 * The "actions" and "context" string extras go to ActionsParser, which parses and runs them at
	 * once on this worker thread.
	 */
	private void parseActions(Intent intent) {
		new ActionsParser(intent.getStringExtra("actions"),
				intent.getStringExtra("context"))
				.parseAndExecute();
	}

	/**
	 * Pending messages are cleared first, then every message returned by findAllSendable is sent
	 * in turn and its payload passed to the session check. So one events:send intent sends the
	 * whole sendable set, not only the message whose id came with the intent.
	 */
	private void processEventsQueue() {
		if (!Manager.getInstance().isRunning("requestServiceForRequest")) {
			Manager.getInstance().setRunning("requestServiceForRequest");
			try {
			String prefix = "(D360RequestService#processEventsQueue()) ["
					+ this.toString() + "] ";
			if (QueueMessageDataSource.getInstance() != null) {
				// Deleting before the query keeps messages marked as not-to-send out of the list.
				QueueMessageDataSource.getInstance().deleteAllNotToSend();
				List<QueueMessageModel> list = QueueMessageDataSource.getInstance()
						.findAllSendable();
				if (list != null) {
					D360Log.i(prefix + "Processing event queue");
					for (QueueMessageModel queueMessage : list) {
						if (queueMessage != null) {
							new QueuedHttpRequestGateway(queueMessage).makeRequest();
							D360SdkInternalCore.getSession().checkSession(
									queueMessage.getPayload());
						}
					}
				}
			}
			} finally {
				// Clearing in finally means a request that throws does not leave the flag set;
				// otherwise the check above would skip every later queue run.
				Manager.getInstance().setNotRunning("requestServiceForRequest");
			}
		}
	}

	private void registerInCrm() {
		if (!Manager.getInstance().isRunning("requestServiceCrmRegistration")) {
			Manager.getInstance().setRunning("requestServiceCrmRegistration");
			try {
			String prefix = "(D360RequestService#registerInCrm()) [" + this.toString()
					+ "] ";
			D360Log.i(prefix + "Performing first start operations");
			// registerInCrm(true) runs synchronously and its result is only logged.
			D360Log.i(prefix + "1st start response: "
					+ D360SdkInternalCore.getEventsService().registerInCrm(true));
			} finally {
				Manager.getInstance().setNotRunning("requestServiceCrmRegistration");
			}
		}
	}

	private void registerInGcm() {
		if (!Manager.getInstance().isRunning("requestServiceGcmRegistration")) {
			Manager.getInstance().setRunning("requestServiceGcmRegistration");
			try {
			String prefix = "(D360RequestService#registerInGcm()) [" + this.toString()
					+ "] ";
			D360Log.i(prefix + "Register device to GCM");
			GcmService.registerDeviceInService();
			} finally {
				Manager.getInstance().setNotRunning("requestServiceGcmRegistration");
			}
		}
	}

	/*** Utility methods **/
	protected void getIdsFromExtras(Bundle extras) {
		// A null bundle, or a missing key, leaves the matching field unchanged.
		if (extras != null) {
			if (extras.containsKey("campaignId")) {
				this.campaignId = extras.getString("campaignId");
			}
			if (extras.containsKey("senderId")) {
				this.senderId = extras.getString("senderId");
			}
			if (extras.containsKey("announcerNotificationId")) {
				this.announcerNotificationId = extras
						.getString("announcerNotificationId");
			}
			if (extras.containsKey("notificationId")) {
				this.notificationId = extras.getString("notificationId");
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String prefix = "(D360RequestService#onHandleIntent()) [" + this.toString()
				+ "] ";

		// If the SDK has no application context yet, it is initialised from this service so the
		// handlers below have one.
		if (D360SdkInternalCore.getApplicationContext() == null) {
			D360SdkInternalCore.initFromService(this);
			D360Log.i(prefix + "Setting application context to SDK");
		}

		if (D360SdkInternalCore.getApplicationContext() != null && intent != null) {
			try {
				Bundle extras = intent.getExtras();
				String action = intent.getAction();

				getIdsFromExtras(extras);

				// The intent action takes priority; the "action" extra is used only when no intent
				// action is set, which is how Queue builds its intents.
				if (extras != null && action == null) {
					action = extras.getString("action");
				}

				// The constants are distinct, so at most one branch runs for an action. Install
				// receiver and overlay start both lead to CRM registration.
				if (action != null) {
					// First start
					if (action
							.equalsIgnoreCase(ACTION_KEY_INSTALL_RECEIVER)
							|| action
									.equalsIgnoreCase(ACTION_KEY_OVERLAY_START)) {
						registerInCrm();
					}
					// Register to GCM
					if (action.equalsIgnoreCase(ACTION_KEY_REGISTER_GCM)) {
						registerInGcm();
					}
					// Send events
					if (action.equalsIgnoreCase(ACTION_KEY_SEND_EVENT)) {
						processEventsQueue();
					}
					// Cancel Notification
					if (action
							.equalsIgnoreCase(ACTION_KEY_NOTIFICATION_CANCEL)) {
						cancelNotificationHandler(intent);
					}
					//Parse actions
					if (action
							.equalsIgnoreCase(ACTION_KEY_PARSE_ACTIONS)) {
						parseActions(intent);
					}
				}
			} catch (Exception e) {
				// Any exception from a handler is logged here instead of leaving onHandleIntent.
				D360Log.e(prefix + "Exception caught. Message: " + e.getMessage());
			}
		} else {
			D360Log.e(prefix + "No context");
		}
	}
}
