package de.d360.android.sdk.v2.actions;

import org.json.JSONObject;

/**
 * Base for updateClientConfig actions; each reads its section's "params" object.
 */
public abstract class AbstractUpdateClientConfigAction extends AbstractAction {

    public AbstractUpdateClientConfigAction(JSONObject payload, JSONObject context) {
        super(payload, context);
    }

    /**
     * @return false when the params object is missing
     */
    protected abstract boolean parseParamsPayload(JSONObject params);

    @Override
    public boolean parse() {
        return super.parse() && payload != null && parseParamsPayload(payload.optJSONObject("params"));
    }
}
