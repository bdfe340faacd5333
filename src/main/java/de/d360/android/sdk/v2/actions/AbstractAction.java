/*
 * Base for actions built from a JSON payload and a JSON context: parse copies values out of the
 * JSON, validate checks them, and execute performs the action and reports success. This base class
 * parses only the context identifiers and leaves the payload to subclasses.
 */
package de.d360.android.sdk.v2.actions;

import org.json.JSONObject;

public abstract class AbstractAction {
    protected boolean keepActivity = false;

    // Filled from the context object; null when the context does not carry them
    protected String source = null;
    protected String senderId = null;
    protected String notificationId = null;
    protected String announcerNotificationId = null;

    protected JSONObject payload;
    protected JSONObject context;

    public AbstractAction(JSONObject payload, JSONObject context) {
        this.payload = payload;
        this.context = context;
    }

    public abstract boolean execute();

    public boolean isKeepActivity() { return keepActivity; }

    /**
     * Always returns true here; subclasses call it first and read their own payload keys only when
     * it succeeded.
     */
    public boolean parse() {
        if (context != null) {
            source = context.optString("source", null);
            senderId = context.optString("senderId", null);
            notificationId = context.optString("notificationId", null);
            announcerNotificationId = context.optString("announcerNotificationId", null);
        }

        return true;
    };

    public abstract boolean validate();
}
