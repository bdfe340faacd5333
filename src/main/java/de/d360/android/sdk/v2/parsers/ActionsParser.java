package de.d360.android.sdk.v2.parsers;

import android.content.Intent;

import de.d360.android.sdk.v2.D360Sdk;
import de.d360.android.sdk.v2.actions.AbstractAction;
import de.d360.android.sdk.v2.actions.ActionsGroup;
import de.d360.android.sdk.v2.actions.DisplayBannerAction;
import de.d360.android.sdk.v2.actions.DisplayOverlayAction;
import de.d360.android.sdk.v2.actions.PingAction;
import de.d360.android.sdk.v2.actions.SendDebugEventAction;
import de.d360.android.sdk.v2.actions.ShowNotificationAction;
import de.d360.android.sdk.v2.actions.UpdateBannerConfig;
import de.d360.android.sdk.v2.actions.UpdateBusinessSessionConfig;
import de.d360.android.sdk.v2.actions.UpdateIndirectOpenConfig;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds action objects from a JSON array, groups them, and runs the groups that parse and
 * validate, all sharing one context object.
 */
public class ActionsParser {
	/**
	 * JSON array with all actions
	 */
	private JSONArray actionsJSON;

	/**
	 * All parsed actions
	 */
	ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();

	/**
	 * List of groups
	 */
	ArrayList<ActionsGroup> actionsGroups = new ArrayList<ActionsGroup>();

	private JSONObject context;

	/**
	 * Construct, initialize parser
	 * 
	 * @param actionsStr
	 *            list of actions in string format
	 * @param contextStr
	 *            context in string format
	 */
	public ActionsParser(String actionsStr, String contextStr) {
		// If actionsStr does not parse, both fields stay null and no actions are built. If only
		// contextStr fails, the actions are kept but context stays null.
		try {
			actionsJSON = new JSONArray(actionsStr);
			context = new JSONObject(contextStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Run ActionsGroups
	 */
	private void execute() {
		Iterator<ActionsGroup> iterator = actionsGroups.iterator();

		while (iterator.hasNext()) {
			ActionsGroup actionsGroup = iterator.next();
			actionsGroup.execute();
		}
	}

	/**
	 * Return corresponding action object or null
	 * 
	 * @param json
	 *            action attributes in JSON format
	 */
	private AbstractAction factoryAction(JSONObject json) {
		// Unknown action names, and updateClientConfig with an unknown or missing configSection,
		// give null, and the entry is skipped.
		String action = json.optString("action", null);
		String configSection = json.optString("configSection", null);

		AbstractAction abstractAction = null;
		if ("displayOverlay".equals(action)) {
			abstractAction = new DisplayOverlayAction(json, context);
		} else if ("showNotification".equals(action)) {
			abstractAction = new ShowNotificationAction(json, context);
		} else if ("displayBanner".equals(action)) {
			abstractAction = new DisplayBannerAction(json, context);
		} else if ("updateClientConfig".equals(action)) {
			if ("banner".equals(configSection)) { // update banner config
				abstractAction = new UpdateBannerConfig(json, context);
			} else if ("businessSession".equals(configSection)) {
				abstractAction = new UpdateBusinessSessionConfig(json, context);
			} else if ("indirectOpen".equals(configSection)) {
				abstractAction = new UpdateIndirectOpenConfig(json, context);
			}
		} else if ("sdkPing".equals(action)) {
			abstractAction = new PingAction(json, context);
		} else if ("sendDebugEvent".equals(action)) {
			abstractAction = new SendDebugEventAction(json, context);
		}

		return abstractAction;
	}

	/**
	 * Returns true if any of groups want to keep current activity. Otherwise
	 * returns false.
	 * 
	 * @return false by default
	 */
	private boolean isKeepActivity() {
		// With no groups left this is false, so an empty or fully rejected batch lets
		// terminateOverlay close a visible overlay.
		boolean isKeep = false;
		Iterator<ActionsGroup> groupIterator = actionsGroups.iterator();

		while (groupIterator.hasNext()) {
			ActionsGroup group = groupIterator.next();

			if (group.isKeepActivity()) {
				isKeep = true;
				break;
			}
		}

		return isKeep;
	}

	/**
	 * Make all groups
	 */
	private void makeGroups() {
		// Must run first: it removes the paired actions from the list, so the loop below wraps
		// only what is left, and paired groups execute before single ones.
		makeNtfToOvlGroups();

		// creates a group with one action for every remaining action
		for (AbstractAction action : actions) {
			ActionsGroup group = new ActionsGroup();
			group.add(action);

			actionsGroups.add(group);
		}
	}

	/**
	 * Pairs every display overlay or banner action with the first remaining
	 * showNotification action in one group.
	 */
	private void makeNtfToOvlGroups() {
		Iterator<AbstractAction> iterator;
		Iterator<AbstractAction> iteratorShowNtf;

		iterator = actions.iterator();

		// create groups with one overlay/banner action and one notification action
		while (iterator.hasNext()) {
			AbstractAction action = iterator.next();

			if (!(action instanceof DisplayOverlayAction) && !(action instanceof DisplayBannerAction)) {
				continue;
			}

			ActionsGroup group = new ActionsGroup();
			group.add(action);

			// Removed before the inner scan so an action is never placed in two groups.
			iterator.remove();

			// Takes the first remaining showNotification in list order. If none is left, the
			// overlay or banner forms a group alone. Example: [ntf1, ovl, bnr] gives {ovl, ntf1}
			// and {bnr}.
			iteratorShowNtf = actions.iterator();
			while (iteratorShowNtf.hasNext()) {
				AbstractAction showNtfAction = iteratorShowNtf.next();

				if (!(showNtfAction instanceof ShowNotificationAction))
					continue;

				group.add(showNtfAction);

				iteratorShowNtf.remove();
				break;
			}

			actionsGroups.add(group);

			// Restarts from the beginning because the list was changed through another iterator,
			// which would make the old one throw ConcurrentModificationException.
			iterator = actions.iterator();
		}
	}



	/**
	 * Parse content and conditions in every group. Remove all unparsed groups
	 */
	private void parse() {
		Iterator<ActionsGroup> iterator = actionsGroups.iterator();

		// parse content and conditions in every group
		while (iterator.hasNext()) {
			ActionsGroup actionsGroup = iterator.next();

			// remove all unparsed groups
			if (!actionsGroup.parse())
				iterator.remove();
		}
	}

	private void sendPushReceivedEvent() {
		// send only if push
		if (context != null && "push".equals(context.optString("source", null))) {
			D360SdkInternalCore
					.getEventsService()
					.pshPushReceived(context.optString("senderId", null),
							context.optString("campaignId", null),
							context.optString("campaignStepId", null),
							context.optString("notificationId", null));
		}
	}

	/**
	 * Terminate the overlay if this groups do not want to keep the activity.
	 */
	private void terminateOverlay() {
		if (!isKeepActivity() && D360Sdk.isOverlayVisible() && D360SdkInternalCore.getApplicationContext() != null && Manager.getInstance().isRunning("overlayActivity")) {
			D360Log.i("ActionsParser::terminateOverlay() terminate overlay");

			final Intent intent = new Intent();
			intent.setAction("de.d360.android.sdk.v2.broadcast.D360InstallReceiver");
			intent.putExtra("action", "overlay:error");
			D360SdkInternalCore.getApplicationContext().sendBroadcast(intent);
		}
	}

	/**
	 * Validate all groups. Remove all invalid groups.
	 */
	private void validate() {
		Iterator<ActionsGroup> iterator = actionsGroups.iterator();

		while (iterator.hasNext()) {
			ActionsGroup actionsGroup = iterator.next();

			if (!actionsGroup.validate())
				iterator.remove();
		}
	}

	/**
	 * Parse and execute groups
	 */
	public void parseAndExecute() {
		if (actionsJSON != null) {
			// parse actions
			for (int i = 0; i < actionsJSON.length(); i++) {
				JSONObject json = actionsJSON.optJSONObject(i);
				if (json == null)
					continue;

				AbstractAction action = factoryAction(json);
				if (action != null) {// if not null, we have parsed action
					actions.add(action);
				}
			}
		}

		makeGroups();

		parse();

		// Sent after parsing but before validation, so a push is reported even when every group is
		// later rejected or no action was recognised.
		sendPushReceivedEvent();

		// Validation relies on the parsed content, so it must follow parse().
		validate();

		execute();

		// Runs last so isKeepActivity sees only the groups that survived validation.
		terminateOverlay();
	}
}
