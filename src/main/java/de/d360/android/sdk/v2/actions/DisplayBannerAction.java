/*
 * Queues a banner in the asset queue, together with its display timing and context identifiers.
 * The banner is described by the payload keys "banner.source" and "banner.external.campaign.url".
 * After queuing it notifies a running overlay activity and may start the app when the banner is
 * due now. parse must run before validate, since validate only checks the two fields that parse
 * fills.
 */
package de.d360.android.sdk.v2.actions;

import android.content.Intent;

import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.db.datasource.AssetQueueDataSource;
import de.d360.android.sdk.v2.storage.db.model.AssetQueueModel;
import de.d360.android.sdk.v2.utils.ApplicationState;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import org.json.JSONObject;

public class DisplayBannerAction extends AbstractDisplayAction {

    String bannerSource = null;
    String bannerExternalCampaignUrl = null;

    public DisplayBannerAction(JSONObject payload, JSONObject context) {
        super(payload, context);
    }

    @Override
    public boolean execute() {
        AssetQueueModel assetQueueModel;
        D360Log.i("(DisplayBannerAction#execute()) saving to queue banner parameters");
        // store banner parameters in the asset queue; the overlay-only fields stay null
        assetQueueModel = AssetQueueDataSource.getInstance().create(null, null,
                null, null, null, when,
                0, assetId, campaignId, campaignStepId,
                senderId, notificationId, announcerNotificationId,
                fullCampaignStepId, null, 0, null,
                bannerSource, bannerExternalCampaignUrl);

        // A null model means no queue entry was created, so execute reports failure without
        // sending any broadcast.
        if (assetQueueModel != null) {
            boolean displayNow;
            // Only a display time equal to "now", ignoring case, counts as immediate; a null time
            // or any other value leaves the banner waiting in the queue.
            if (assetQueueModel.getDisplayAt() != null) {
                displayNow = assetQueueModel.getDisplayAt().equalsIgnoreCase("now");
            } else {
                displayNow = false;
            }

            if (D360SdkInternalCore.getApplicationContext() != null) {
                // The broadcast carries no extras, and unlike DisplayOverlayAction this class does
                // not set keepActivity here.
                if (Manager.getInstance().isRunning("overlayActivity")) {
                    Intent intent = new Intent();
                    intent.setAction("de.d360.android.sdk.v2.broadcast.D360InstallReceiver");
                    D360SdkInternalCore.getApplicationContext().sendBroadcast(intent);
                }

                if (!ApplicationState.getInstance().isApplicationInForeground() && displayNow) {
                    startNewAppInstance();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean parse() {
        boolean parsed = super.parse();

        if (parsed && payload != null) {
            // The dotted names are literal top-level keys of the payload, not nested paths.
            bannerSource = payload.optString("banner.source", null);
            bannerExternalCampaignUrl = payload.optString("banner.external.campaign.url", null);
        }

        return parsed;
    }

    @Override
    public boolean validate() {
        boolean valid = true;

        // Both fields must be present; a payload lacking either key leaves that field null and
        // fails validation.
        if (bannerSource == null) { valid = false;}
        if (bannerExternalCampaignUrl == null) { valid = false;}

        return valid;
    }
}
