package de.d360.android.sdk.v2.banner.exception;

/**
 * The campaign lacks data that its banner needs.
 */
public class CampaignNotConfiguredException extends Exception {
    public CampaignNotConfiguredException(String message) {
        super(message);
    }
}
