package de.d360.android.sdk.v2.actions;

import android.content.Context;
import android.content.Intent;

import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import org.json.JSONObject;

/**
 * Base for actions that queue an asset for display.
 */
public abstract class AbstractDisplayAction extends AbstractCampaignAction {
    /**
     * When the asset is shown: "now", "nextStart" or "triggerFromNotification" (payload key
     * "when", default "now").
     */
    protected String when = "now";

    public AbstractDisplayAction(JSONObject payload, JSONObject context) {
        super(payload, context);
    }

    @Override
    public boolean parse() {
        boolean parsed = super.parse();

        if (parsed && payload != null) {
            when = payload.optString("when", when);
        }

        return parsed;
    }

    /**
     * Brings the app to the front through its launcher activity.
     */
    protected void startNewAppInstance() {
        Context context = D360SdkInternalCore.getApplicationContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
