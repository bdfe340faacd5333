/*
 * Holds the advertisement id from the general ad configuration as a plain value that can be read
 * and set.
 */
package de.d360.android.sdk.v2.ad.config;

public class General {
    private String advertisementId;

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }
}
