/*
 * Holds the six text labels shown around video ads and serializes them to one flat JSON object.
 * The no-argument constructor fills every label from the public static defaults. toJSONString
 * writes each label under its fixed key, falling back to the current default wherever a field is
 * null, so a successful call yields all six keys.
 */
package com.smartadserver.android.videolibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class SASPlayerDisplayConfig {
    /**
     * These defaults are public and not final, so reassigning one changes both later no-argument
     * instances and the null fallback in toJSONString.
     */
    public static String INFO_BUTTON_LABEL_DEFAULT_VALUE = "Infos &raquo;";
    /**
     * The message defaults carry a {0} token that nothing in this class fills in.
     */
    public static String PREROLL_MESSAGE_DEFAULT_VALUE = "Your video will start in {0} seconds";
    public static String MIDROLL_MESSAGE_DEFAULT_VALUE = "Your video will resume in {0} seconds";
    public static String POSTROLL_MESSAGE_DEFAULT_VALUE = "You will get back to the app in {0} seconds";
    public static String SKIP_BUTTON_LABEL_DEFAULT_VALUE = "Skip";
    public static String SKIP_MESSAGE_LABEL_DEFAULT_VALUE = "You can skip this ad in {0} seconds";
    public static String JSON_LABELS_PROPERTY_NAME = "labels";
    public static String JSON_PREROLL_COUNTDOWN_PROPERTY_NAME = "lbl_countdown_break_preroll";
    public static String JSON_MIDROLL_COUNTDOWN_PROPERTY_NAME = "lbl_countdown_break_midroll";
    public static String JSON_POSTROLL_COUNTDOWN_PROPERTY_NAME = "lbl_countdown_break_postroll";
    /**
     * Keys written by toJSONString, one per label field.
     */
    private static String INFO_BUTTON_LABEL_PROPERTY_NAME = "infoButtonLabel";
    private static String PREROLL_MESSAGE_LABEL_PROPERTY_NAME = "prerollMessageLabel";
    private static String MIDROLL_MESSAGE_LABEL_PROPERTY_NAME = "midrollMessageLabel";
    private static String POSTROLL_MESSAGE_LABEL_PROPERTY_NAME = "postrollMessageLabel";
    private static String SKIP_BUTTON_LABEL_PROPERTY_NAME = "skipButtonLabel";
    private static String SKIP_MESSAGE_LABEL_PROPERTY_NAME = "skipMessageLabel";
    public String infoButtonLabel;
    public String prerollMessageLabel;
    public String midrollMessageLabel;
    public String postrollMessageLabel;
    public String skipMessageLabel;
    public String skipButtonLabel;

    public SASPlayerDisplayConfig() {
        // Argument order is info, preroll, midroll, postroll, skip button, then skip message, so
        // the two skip labels must not be swapped.
        this(INFO_BUTTON_LABEL_DEFAULT_VALUE, PREROLL_MESSAGE_DEFAULT_VALUE, MIDROLL_MESSAGE_DEFAULT_VALUE, POSTROLL_MESSAGE_DEFAULT_VALUE, SKIP_BUTTON_LABEL_DEFAULT_VALUE, SKIP_MESSAGE_LABEL_DEFAULT_VALUE);
    }

    public SASPlayerDisplayConfig(String pInfoButtonLabel, String pPrerollMessageLabel, String pMidrollMessageLabel, String pPostrollMessageLabel, String pSkipButtonLabel, String pSkipMessageLabel) {
        this.infoButtonLabel = pInfoButtonLabel;
        this.prerollMessageLabel = pPrerollMessageLabel;
        this.midrollMessageLabel = pMidrollMessageLabel;
        this.postrollMessageLabel = pPostrollMessageLabel;
        this.skipMessageLabel = pSkipMessageLabel;
        this.skipButtonLabel = pSkipButtonLabel;
    }

    /**
     * Returns an empty string if a JSONException is thrown; a non-null field is written as it is,
     * even when empty.
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        String returnValue = "";

        try {
            json.put(INFO_BUTTON_LABEL_PROPERTY_NAME, this.infoButtonLabel != null?this.infoButtonLabel:INFO_BUTTON_LABEL_DEFAULT_VALUE);
            json.put(PREROLL_MESSAGE_LABEL_PROPERTY_NAME, this.prerollMessageLabel != null?this.prerollMessageLabel:PREROLL_MESSAGE_DEFAULT_VALUE);
            json.put(MIDROLL_MESSAGE_LABEL_PROPERTY_NAME, this.midrollMessageLabel != null?this.midrollMessageLabel:MIDROLL_MESSAGE_DEFAULT_VALUE);
            json.put(POSTROLL_MESSAGE_LABEL_PROPERTY_NAME, this.postrollMessageLabel != null?this.postrollMessageLabel:POSTROLL_MESSAGE_DEFAULT_VALUE);
            json.put(SKIP_BUTTON_LABEL_PROPERTY_NAME, this.skipButtonLabel != null?this.skipButtonLabel:SKIP_BUTTON_LABEL_DEFAULT_VALUE);
            json.put(SKIP_MESSAGE_LABEL_PROPERTY_NAME, this.skipMessageLabel != null?this.skipMessageLabel:SKIP_MESSAGE_LABEL_DEFAULT_VALUE);
            returnValue = json.toString();
        } catch (JSONException e) {
        }

        return returnValue;
    }
}
