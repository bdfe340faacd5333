/*
 * Holds one row of the "assets" table in memory, with one field per column and a getter and setter
 * for each. Setters handle input in three ways. Several identifier setters ignore null, so the
 * field keeps its previous value or its "" default. The click and close action and value setters
 * turn the literal text "null" into a real null, and the rest store what they are given. The
 * matching click and close getters repeat that conversion, and toString builds its text through
 * the getters.
 */
package de.d360.android.sdk.v2.storage.db.model;

import android.graphics.Color;

public class AssetQueueModel {

    public static final String DISPLAY_NEXT_START = "nextStart";
    public static final String DISPLAY_DISPLAY_NOW = "now";

    private long id;
    private String filePath;
    private String closeAction;
    private String closeValue;
    private String clickAction;
    private String clickValue;
    private String displayAt;
    /**
     * indirectTimeout and createdAt are 0 until set; both are longs that match integer columns.
     */
    private long indirectTimeout = 0;
    private long createdAt;
    /**
     * These identifier fields start as "" and their setters ignore null, so a value that was never
     * set, or was set to null, reads back as "" rather than null.
     */
    private String overlayId = "";
    private String campaignId = "";
    private String campaignStepId = "";
    private String senderId = "";
    private String notificationId = "";
    private String announcerNotificationId = "";
    private String fullCampaignStepId = "";
    /**
     * fullscreen, scaleMode, bannerSource and bannerExternalCampaignUrl also start as "", but
     * their setters accept null, so they can become null.
     */
    private String fullscreen = "";
    /**
     * Color.WHITE is the opaque white ARGB int, so a model never given a colour reports white.
     */
    private int backgroundColor = Color.WHITE;
    private String scaleMode = "";
    private String bannerSource = "";
    private String bannerExternalCampaignUrl = "";

    public String getAnnouncerNotificationId() {
        return announcerNotificationId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getBannerExternalCampaignUrl() {return bannerExternalCampaignUrl;}

    public String getBannerSource() {return bannerSource;}

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignStepId() {
        return campaignStepId;
    }

    public String getClickAction() {
        // Returns null in place of the literal text "null". This repeats the check in
        // setClickAction and also writes the null back to the field, so a getter call can change
        // state.
        if (clickAction != null && clickAction.equals("null")) {
            clickAction = null;
        }

        return clickAction;
    }

    public String getClickValue() {
        if (clickValue != null && clickValue.equals("null")) {
            clickValue = null;
        }

        return clickValue;
    }

    public String getCloseAction() {
        if (closeAction != null && closeAction.equals("null")) {
            closeAction = null;
        }

        return closeAction;
    }

    public String getCloseValue() {
        if (closeValue != null && closeValue.equals("null")) {
            closeValue = null;
        }
        return closeValue;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDisplayAt() {
        return displayAt;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFullCampaignStepId() {
        return fullCampaignStepId;
    }

    public String getFullscreen() {
        return fullscreen;
    }

    public long getId() {
        return id;
    }

    public long getIndirectTimeout() {
        return indirectTimeout;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getOverlayId() {
        return overlayId;
    }

    public String getScaleMode() {return scaleMode;}

    public String getSenderId() {
        return senderId;
    }

    /**
     * Example: after setAnnouncerNotificationId("7"), a call with null leaves "7" in place; only
     * non-null values replace it.
     */
    public void setAnnouncerNotificationId(String announcerNotificationId) {
        if (announcerNotificationId != null) {
            this.announcerNotificationId = announcerNotificationId;
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Unlike the identifier setters, this stores null as given.
     */
    public void setBannerExternalCampaignUrl (String bannerExternalCampaignUrl) { this.bannerExternalCampaignUrl = bannerExternalCampaignUrl;}

    public void setBannerSource (String bannerSource) { this.bannerSource = bannerSource;}

    public void setCampaignId(String campaignId) {
        if (campaignId != null) {
            this.campaignId = campaignId;
        }
    }

    public void setCampaignStepId(String campaignStepId) {
        if (campaignStepId != null) {
            this.campaignStepId = campaignStepId;
        }
    }

    /**
     * Example: "null" is stored as null, while "" and "NULL" are stored unchanged, because equals
     * is exact and case-sensitive.
     */
    public void setClickAction(String clickAction) {

        if (clickAction != null && clickAction.equals("null")) {
            clickAction = null;
        }

        this.clickAction = clickAction;
    }

    public void setClickValue(String clickValue) {
        if (clickValue != null && clickValue.equals("null")) {
            clickValue = null;
        }

        this.clickValue = clickValue;
    }

    public void setCloseAction(String closeAction) {

        if (closeAction != null && closeAction.equals("null")) {
            closeAction = null;
        }

        this.closeAction = closeAction;
    }

    public void setCloseValue(String closeValue) {
        if (closeValue != null && closeValue.equals("null")) {
            closeValue = null;
        }

        this.closeValue = closeValue;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Stores any text, including null, without checking it against DISPLAY_NEXT_START or
     * DISPLAY_DISPLAY_NOW.
     */
    public void setDisplayAt(String displayAt) {
        this.displayAt = displayAt;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFullCampaignStepId(String fullCampaignStepId) {
        if (fullCampaignStepId != null) {
            this.fullCampaignStepId = fullCampaignStepId;
        }
    }

    /**
     * Accepts null, which replaces the "" default.
     */
    public void setFullscreen(String fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndirectTimeout(long indirectTimeout) {
        this.indirectTimeout = indirectTimeout;
    }

    public void setNotificationId(String notificationId) {
        if (notificationId != null) {
            this.notificationId = notificationId;
        }
    }

    public void setOverlayId(String overlayId) {
        if (overlayId != null) {
            this.overlayId = overlayId;
        }
    }

    public void setScaleMode(String scaleMode) {this.scaleMode = scaleMode;}

    public void setSenderId(String senderId) {
        if (senderId != null) {
            this.senderId = senderId;
        }
    }

    /**
     * Goes through the getters, so click and close values equal to "null" print as null, and this
     * call can rewrite those fields. The label "bannerUrl" stands for bannerExternalCampaignUrl.
     */
    @Override
    public String toString() {
        return "id: " + getId() +
                ", filePath: " + getFilePath() +
                ", closeAction: " + getCloseAction() +
                ", closeValue: " + getCloseValue() +
                ", clickAction: " + getClickAction() +
                ", clickValue: " + getClickValue() +
                ", displayAt: " + getDisplayAt() +
                ", indirectTimeout: " + getIndirectTimeout() +
                ", overlayId: " + getOverlayId() +
                ", senderId: " + getSenderId() +
                ", campaignId: " + getCampaignId() +
                ", campaignStepId: " + getCampaignStepId() +
                ", notificationId: " + getNotificationId() +
                ", announcerNotificationId: " + getAnnouncerNotificationId() +
                ", fullCampaignStepId: " + getFullCampaignStepId() +
                ", fullscreen: " + getFullscreen() +
                ", backgroundColor: " + getBackgroundColor() +
                ", scaleMode: " + getScaleMode()+
                ", bannerSource: " + getBannerSource() +
                ", bannerUrl: " + getBannerExternalCampaignUrl();
    }
}
