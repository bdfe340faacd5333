/*
 * Answers a ping by sending a pong event tagged with the context's senderId; no payload is needed,
 * so validate always passes.
 */
package de.d360.android.sdk.v2.actions;

import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import org.json.JSONObject;

public class PingAction extends AbstractAction {

    public PingAction(JSONObject payload, JSONObject context) {
        super(payload, context);
    }

    @Override
    public boolean execute() {
        D360Log.i("(PingAction#parse()) Sending PONG Event!");
        D360SdkInternalCore.getEventsService().dbgSendPongEvent(this.senderId);

        // Reports false even after sending, so an ActionsGroup runs no action after this one.
        return false;
    }

    @Override
    public boolean validate() {
        return true;
    }
}
