/*
 * Holds the ad-server identifiers and midroll schedule for video ad breaks and turns them into two
 * JSON strings. getCallConfigJSON writes site, page, target, the linear format list and any extra
 * parameters. getExtraConfigJSON writes the midroll schedule and the publisher timeout. Both write
 * into the caller's JSONObject, or a new one when it is null, and return an empty string if a
 * JSONException is thrown. A value of -1 marks a format id or interval as unset.
 */
package com.smartadserver.android.videolibrary;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SASPlayerAdConfig {
    private static final int TEST_MODE_NETWORK_ID = 92;
    private static final int TEST_MODE_SITE_ID = 54094;
    private static final String TEST_MODE_PAGE_ID = "391101";
    private static final int TEST_MODE_PREROLL_FORMAT_ID = 23539;
    private static final int TEST_MODE_MIDROLL_FORMAT_ID = 23540;
    private static final int TEST_MODE_POSTROLL_FORMAT_ID = 23541;
    private static final String TEST_MODE_TARGET = "";
    private static final int[] TEST_MODE_MIDROLL_PERCENTS = new int[]{50};
    /**
     * Fixed test configuration built in the static block from the TEST_MODE constants, with a
     * single midroll at 50 percent.
     */
    public static final SASPlayerAdConfig TEST_MODE_PLAYER_AD_CONFIG;
    public int networkId = 0;
    public int siteId = -1;
    public String pageId;
    public int prerollFormatId = -1;
    public int midrollFormatId = -1;
    public int postrollFormatId = -1;
    /**
     * When midrollPercents is non-null it takes precedence and this interval is not written; the
     * interval is written only when above zero.
     */
    public int midrollInterval = -1;
    public int[] midrollPercents = null;
    public String mTarget;
    /**
     * Default of five, written as totalTimeout in the publisher section.
     */
    public double adCallTimeout = 5.0D;
    private static final String SITE_ID_PROPERTY_NAME = "sas_siteid";
    private static final String PAGE_ID_PROPERTY_NAME = "sas_pageid";
    private static final String TARGET_PROPERTY_NAME = "sas_target";
    private static final String PERCENTS_PROPERTY_NAME = "percents";
    private static final String INTERVAL_PROPERTY_NAME = "interval";
    private static final String MIDROLLS_PROPERTY_NAME = "midrolls";
    private static final String AD_CALL_TIMEOUT = "totalTimeout";
    private static final String PUBLISHER_PROPERTY_NAME = "publisher";
    private static final String LINEAR_FORMATS_PROPERTY_NAME = "sas_format_linears";
    private Map<String, String> extraParameters = null;

    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int midrollFormatId, int midrollInterval, int postrollFormatId, String target) {
        this.networkId = networkId;
        this.siteId = siteId;
        this.pageId = pageId;
        this.prerollFormatId = prerollFormatId;
        this.midrollFormatId = midrollFormatId;
        this.postrollFormatId = postrollFormatId;
        this.mTarget = target;
        this.midrollInterval = midrollInterval;
    }

    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int postrollFormatId, String target) {
        // No midroll: format id and interval are both passed as -1.
        this(networkId, siteId, pageId, prerollFormatId, -1, -1, postrollFormatId, target);
    }

    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int midrollFormatId, int[] midrollPercents, int postrollFormatId, String target) {
        this.networkId = networkId;
        this.siteId = siteId;
        this.pageId = pageId;
        this.prerollFormatId = prerollFormatId;
        this.midrollFormatId = midrollFormatId;
        this.postrollFormatId = postrollFormatId;
        this.mTarget = target;
        // midrollInterval keeps its -1 default, so only the percents are written.
        this.midrollPercents = midrollPercents;
    }

    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, String target) {
        this(networkId, siteId, pageId, prerollFormatId, -1, -1, -1, target);
    }

    public double getAdCallTimeout() {
        return this.adCallTimeout;
    }

    /**
     * Mutates the passed object and returns its text. Putting a null pageId or target removes that
     * key, as org.json does for null values.
     */
    public String getCallConfigJSON(JSONObject json) {
        String returnValue = "";
        if (json == null) {
            json = new JSONObject();
        }

        try {
            json.put(SITE_ID_PROPERTY_NAME, this.siteId);
            json.put(PAGE_ID_PROPERTY_NAME, this.pageId);
            json.put(TARGET_PROPERTY_NAME, this.mTarget);
            // Comma separated list of preroll, midroll and postroll format ids; unset ids stay empty.
            String linearFormats = "";
            if (this.prerollFormatId > -1) {
                linearFormats = linearFormats + this.prerollFormatId;
            }

            // E.g. preroll 23539, no midroll and postroll 23541 give 23539,,23541; with every id
            // unset the value is ,, since both commas are always added.
            linearFormats = linearFormats + ",";
            if (this.midrollFormatId > -1) {
                linearFormats = linearFormats + this.midrollFormatId;
            }

            linearFormats = linearFormats + ",";
            if (this.postrollFormatId > -1) {
                linearFormats = linearFormats + this.postrollFormatId;
            }

            json.put("sas_format_linears", linearFormats);
            Map params = this.getExtraParameters();
            if (params != null) {
                Set parameterMap = params.entrySet();
                Iterator iterator = parameterMap.iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    // Each extra key becomes sas_ plus its lower-cased name, e.g. Age gives
                    // sas_age; because these are put last, a key such as SiteId overwrites the
                    // sas_siteid written above.
                    json.put("sas_" + key.toLowerCase(), value);
                }
            }

            SASVideoUtil.Log.d("SAS", json.toString());
            return json.toString();
        } catch (JSONException e) {
            return returnValue;
        }
    }

    /**
     * Percents win over the interval, and when neither applies an empty midrolls object is still
     * written. E.g. percents {25, 75} with the default timeout give a midrolls object holding
     * percents [25, 75] and a publisher object holding totalTimeout 5.0.
     */
    public String getExtraConfigJSON(JSONObject json) {
        String returnValue = "";

        try {
            JSONObject midrolls = new JSONObject();
            if (this.midrollPercents != null) {
                JSONArray percentArray = new JSONArray();

                for(int i = 0; i < this.midrollPercents.length; ++i) {
                    int percent = this.midrollPercents[i];
                    percentArray.put(percent);
                }

                midrolls.put("percents", percentArray);
            } else if (this.midrollInterval > 0) {
                midrolls.put("interval", this.midrollInterval);
            }

            if (json == null) {
                json = new JSONObject();
            }

            json.put("midrolls", midrolls);
            JSONObject publisherConfig = new JSONObject();
            publisherConfig.put("totalTimeout", this.adCallTimeout);
            json.put("publisher", publisherConfig);
            return json.toString();
        } catch (JSONException e) {
            return returnValue;
        }
    }

    public Map<String, String> getExtraParameters() {
        return this.extraParameters;
    }

    /**
     * No range check; the value is written as given.
     */
    public void setAdCallTimeout(double aAdCallTimeout) {
        this.adCallTimeout = aAdCallTimeout;
    }

    public void setExtraParameters(Map<String, String> extraParameters) {
        // The map is stored, not copied, so later changes to it show up in the next
        // getCallConfigJSON call.
        this.extraParameters = extraParameters;
    }

    static {
        TEST_MODE_PLAYER_AD_CONFIG = new SASPlayerAdConfig(92, 54094, "391101", 23539, 23540, TEST_MODE_MIDROLL_PERCENTS, 23541, "");
    }
}
