/*
 * One synced key-value pair whose deleted flag can be set but never cleared. fromJson reads a
 * missing value as null and a missing isDeleted as false, and toJson writes pairs back in that
 * same form, so CloudManager can persist and reload them.
 */
package com.obnomex.p4p.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/** One synced key-value pair (JSON {key, value, isDeleted}). */
public class CloudKeyValue {
	private final String key;
	private final String value;
	private boolean deleted;

	public CloudKeyValue(String key, String value, boolean deleted) {
		this.key = key;
		this.value = value;
		this.deleted = deleted;
	}

	public static CloudKeyValue fromJson(JSONObject json) {
		return json == null ? null : new CloudKeyValue(json.optString("key"), json.optString("value", null), json.optBoolean("isDeleted"));
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("key", key).put("value", value).put("isDeleted", deleted);
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void delete() {
		deleted = true;
	}
}
