/*
 * Builds a message descriptor from a JSON object. A null object gives null, absent url or
 * minVersion keys become null, and a missing or unparsable modification date leaves modified null
 * instead of failing.
 */
package com.obnomex.p4p.subscription;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

class MessageInfo {
    public String url;
    public Date modified;
    public String minVersion;

    private MessageInfo() {
    }

    public static MessageInfo fromJson(JSONObject o) {
        MessageInfo result = null;
        if (o != null) {
            result = new MessageInfo();
            result.url = o.optString("messageUrl", null);
            try {
                // An absent key yields an empty string here, which lands in the catch below.
                result.modified = TutorialManager.DATE_FORMAT
                        .parse(o.optString("messageModified", ""));
            }
            catch (ParseException pe) {
                result.modified = null;
            }
            result.minVersion = o.optString("minVersion", null);
        }
        return result;
    }
}
