/*
 * Holds one country's content URLs, which AppConfig.parse writes straight into the package-private
 * fields, plus a reference to the AppConfig that created it.
 */
package com.obnomex.p4p.subscription;

public class CountryPdfPlaces {
    String pubPdfPlacesJSONZIP;
    String advertisementsJSON;
    String pubPdfPlacesJSON;
    String categoriesJSON;
    String pdfCategoriesJSON;
    String avCategoriesJSON;
    final AppConfig appConfig;

    public CountryPdfPlaces(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public String getPubPdfPlacesJSONZIP() {
        return pubPdfPlacesJSONZIP;
    }

    public String getAdvertisementsJSON() {
        return advertisementsJSON;
    }

    public String getCategoriesJSON() {
        return categoriesJSON;
    }
}
