package de.d360.android.sdk.v2.actions;

import org.json.JSONObject;

/**
 * Base for actions that belong to a campaign asset (notification, overlay, banner).
 */
public abstract class AbstractCampaignAction extends AbstractAction {
    protected String assetId = null;
    protected String assetType = null;
    protected String campaignId = null;
    protected String campaignStepId = null;
    protected String fullCampaignStepId = null;

    public AbstractCampaignAction(JSONObject payload, JSONObject context) {
        super(payload, context);
    }

    /**
     * Reads the asset and campaign ids from the payload; a missing key leaves the field null.
     */
    @Override
    public boolean parse() {
        boolean parsed = super.parse();

        if (parsed && payload != null) {
            assetId = payload.optString("assetId", null);
            assetType = payload.optString("assetType", null);
            campaignId = payload.optString("campaignId", null);
            campaignStepId = payload.optString("campaignStepId", null);
            fullCampaignStepId = payload.optString("fullCampaignStepId", null);
        }

        return parsed;
    }
}
