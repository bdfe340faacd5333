/*
 * Wraps a group's property JSON object and reads settings from it with defaults. fromJson keeps
 * the object and works out the subscription id list once. The other getters read the JSON on each
 * call, so a missing key gives the stated default rather than an error. isPaid depends on that
 * derived id list.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.UserSession;

import org.json.JSONObject;

public class PrintProperties {

	private JSONObject json;
    private String[] aboIds;

    /**
     * Subscription ids come from printAboMultipleId split on semicolons when that key exists, so a
     * value of a;b gives two ids. Otherwise they come from printAboId as a single id. An empty
     * value gives an empty array, and a missing printAboId makes getString throw, which the catch
     * turns into an empty array, so aboIds ends up non-null.
     */
    public static PrintProperties fromJson(JSONObject o) {
		PrintProperties result = new PrintProperties();
		result.json = o;
        try {
            if (o.has("printAboMultipleId")) {
                String sapId = o.getString("printAboMultipleId");
                if (sapId.length() > 0) {
                    result.aboIds = sapId.split(";");
                }
                else result.aboIds = new String[0];
            }

            else {
                String sapId = o.getString("printAboId");
                if (sapId.length() > 0) {
                    result.aboIds = new String[1];
                    result.aboIds[0] = sapId;
                }
				else result.aboIds = new String[0];
            }
        }
        catch (Exception ex) {
            result.aboIds = new String[0];
        }


		return result;
	}
	public String getCountry() {
        // The stored language is the fallback both when the key is missing and, on the next line,
        // when it is present but empty.
        String s = json.optString("printAboCountry",UserSession.getInstance().getStoredLanguage());
        return s.length() == 0 ? UserSession.getInstance().getStoredLanguage() : s;
    }
    public boolean getBoolean(String key,boolean defaultValue) {
        return json.optBoolean(key,defaultValue);
    }
	public boolean isPdfLandscape50Zoom(){
		return json.optBoolean("pdfLandscape50zoom",false);
	}
	public boolean isPdfPortrait50Zoom(){
		return json.optBoolean("pdfPortrait50zoom",true);
	}
	public boolean isSendPageViaEmail(){
		return json.optBoolean("sendPageViaEmail",false);
	}
	public int getPagesReview(){
		return json.optInt("pagesreview",0);
	}
	public boolean isPageByPageDownload(){
		return json.optBoolean("pageByPageDownload",false);
	}
	public int getProbeAboDays(){
		return json.optInt("probeaboDays",0);
	}

    public String[] getAboIds() {
	    return aboIds;
    }
    public String getUniqueKey() {
        return json.optString("uniqueKey","");
    }
    public String toJsonString() {
        return json.toString();
    }
 

    public int getProbeDays() {
        return getProbeAboDays();
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    /** Publications with print subscriptions are paid. */
    public boolean isPaid() {
        return aboIds.length > 0;
    }

    // Group classification from "groupProperties": "type" (e.g. digital/print), "value",
    // "values" and "tags" (arrays of strings).
    public String getType() {
        return json.optString("type", "");
    }

    public String getValue() {
        return json.optString("value", "");
    }

    public java.util.List<String> getValues() {
        return strings("values");
    }

    public java.util.List<String> getTags() {
        return strings("tags");
    }

    private java.util.List<String> strings(String key) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        org.json.JSONArray a = json.optJSONArray(key);
        // A missing or non-array key yields an empty list rather than null.
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optString(i));
        return list;
    }
}
