/*
 * Holds one row of the "banner" table in memory, with one field per column of
 * BannerTableDefinition. Each setter stores its argument as given, null included, and each getter
 * returns the field unchanged, so this class applies no defaults or checks. rotationOnFocusEnabled
 * and rotationOnEmpty stay text and are not parsed here.
 */
package de.d360.android.sdk.v2.storage.db.model;

public class BannerModel {

    /**
     * id is 0 until setId is called, and every String field is null until it is set.
     */
    private long id;
    private String source;
    private String placement;
    private String externalCampaignUrl;
    private String rotationOnFocusEnabled;
    private String rotationOnEmpty;
    private String authUser;
    private String authPass;

    public String getAuthPass() {
        return authPass;
    }

    public String getAuthUser() {
        return authUser;
    }

    public String getExternalCampaignUrl() {
        return externalCampaignUrl;
    }

    public long getId() {
        return id;
    }

    public String getPlacement() {
        return placement;
    }

    public String getRotationOnEmpty() {
        return rotationOnEmpty;
    }

    public String getRotationOnFocusEnabled() {
        return rotationOnFocusEnabled;
    }

    public String getSource() {
        return source;
    }

    public void setAuthPass(String authPass) {
        this.authPass = authPass;
    }

    public void setAuthUser(String authUser) {
        this.authUser = authUser;
    }

    public void setExternalCampaignUrl(String externalCampaignUrl) {
        this.externalCampaignUrl = externalCampaignUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setRotationOnEmpty(String rotationOnEmpty) {
        this.rotationOnEmpty = rotationOnEmpty;
    }

    public void setRotationOnFocusEnabled(String rotationOnFocusEnabled) {
        this.rotationOnFocusEnabled = rotationOnFocusEnabled;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Prints every field in turn, authUser and authPass among them, so any log of this text
     * carries those stored values.
     */
    @Override
    public String toString() {
        return "id: " + getId() +
                ", source: " + getSource() +
                ", placement: " + getPlacement() +
                ", externalCampaignUrl: " + getExternalCampaignUrl() +
                ", rotationOnFocusEnabled: " + getRotationOnFocusEnabled() +
                ", rotationOnEmpty: " + getRotationOnEmpty() +
                ", authUser: " + getAuthUser() +
                ", authPass: " + getAuthPass();
    }

}
