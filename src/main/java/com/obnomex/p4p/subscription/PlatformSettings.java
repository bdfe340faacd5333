/*
 * Reads platform-specific settings from a JSON object, choosing the platform name from the device
 * type once, at creation.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.App;

import org.json.JSONObject;

public class PlatformSettings {
    private String platform;
    private JSONObject settingsJson;

    /**
     * Returns null, after printing the stack trace, when json is not a valid JSON object, an empty
     * string included.
     */
    public static PlatformSettings fromJson(String json) {
        try {
            PlatformSettings ps = new PlatformSettings();
            if (App.getInstance().isTablet()) {
                ps.platform = "Kindle";
            } else if (App.getInstance().isWideLayout()) {
                ps.platform = "BB";
            } else {
                ps.platform = "Android";
            }

            ps.settingsJson = new JSONObject(json);

            return ps;
        } catch (Throwable th) {

            th.printStackTrace();
            return null;
        }
    }

    /**
     * Falls back in two steps: the platform's object or else forAll, then the group's object or
     * else default; defaultValue is returned when no object is found or the key is missing. A
     * platform object lacking both the group and default does not fall back to forAll.
     */
    public String getSetting(String group, String key, String defaultValue) {
        JSONObject pjson = settingsJson.optJSONObject(platform);
        if (pjson == null) {
            pjson = settingsJson.optJSONObject("forAll");
        }
        if (pjson != null) {
            JSONObject settings = pjson.optJSONObject(group);
            if (settings == null) {
                settings = pjson.optJSONObject("default");
            }
            if (settings != null) {
                return settings.optString(key, defaultValue);
            }
        }
        return defaultValue;
    }

    public String getValue(String group, String key, String defaultValue) {
        return getSetting(group, key, defaultValue);
    }

}
