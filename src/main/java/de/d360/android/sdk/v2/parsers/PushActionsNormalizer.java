package de.d360.android.sdk.v2.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the actions of a push into the form ActionsParser reads.
 */
public class PushActionsNormalizer {

    /**
     * Keeps the action objects, fills campaignId and campaignStepId from the push context where
     * an action lacks them, and makes a displayOverlay/displayBanner without "when" wait for the
     * notification tap when the push also shows a notification.
     */
    public static JSONArray normalize(JSONArray actions, JSONObject context) {
        JSONArray result = new JSONArray();
        boolean hasNotification = actions.toString().contains("\"action\":\"showNotification\"");

        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action == null) {
                continue;
            }
            try {
                for (String key : new String[] {"campaignId", "campaignStepId"}) {
                    if (!action.has(key) && context.optString(key, null) != null) {
                        action.put(key, context.optString(key));
                    }
                }
                String name = action.optString("action");
                if (hasNotification && !action.has("when")
                        && ("displayOverlay".equals(name) || "displayBanner".equals(name))) {
                    action.put("when", "triggerFromNotification");
                }
            } catch (JSONException e) {
                // keys are never null
            }
            result.put(action);
        }

        return result;
    }
}
