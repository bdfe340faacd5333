/*
 * Turns one app's configuration JSON object into an AppConfig whose getters expose endpoint URLs,
 * store links, update timestamps, per-country content URLs, feedback addresses and platform
 * settings. Both entry points, findByAppId over an array and fromJsonString over a single object,
 * hand the object and its text to parse. parse fills the fields in one pass and keeps the text so
 * getJson and toString can return it. Required keys are read with getString, so a missing one
 * aborts the parse with a JSONException, while optional keys fall back to null, empty strings, the
 * epoch or the configured app version. Several choices depend on the device type reported by App.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConstants;

import java.io.DataOutput;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements Writable {
    /**
     * Text of the object this config was parsed from; findByAppId stores the re-serialized array
     * element, not the caller's whole string.
     */
    private String json;
    private String androidStoreLink;
    private boolean ratePopup;
    private int renderTimeout;
    private int topTitleLimit;
    private String advertisementsJSON;
    private String advertisementsJSONUpdate;
    /**
     * Each ...UpdateDate field holds its ...Update string parsed as yyyy-MM-dd HH:mm:ss, or the
     * epoch when that string does not parse.
     */
    private Date advertisementsJSONUpdateDate;
    private String appId;
    private String categoriesJSON;
    private String categoriesJSONUpdate;
    private Date categoriesJSONUpdateDate;
    private String avCategoriesJSONUpdate;
    private Date avCategoriesJSONUpdateDate;
    private String pdfCategoriesJSONUpdate;
    private Date pdfCategoriesJSONUpdateDate;
    private String pdfCategoriesJSON;
    private int companyId;
    private String companyName;
    private String couponCheck;
    private String crashreportURL;
    private String getAppIdUrl;
    private String kindleStoreLink;
    private String blackberryStoreLink;


    private String paymentsBuyV2;
    private String paymentsList;
    private String paymentsProbeAbo;
    private String pdfPlacesJSONUpdate;
    private Date pdfPlacesJSONUpdateDate;
    private String productsJSON;
    private String productsJSONUpdate;
    private Date productsJSONUpdateDate;
    private String pubPdfPlacesJSON;
    private String pubPdfPlacesJSONZIP;
    private String pushServerUrl;
    private String registerDeviceUrl;
    private String unregisterDeviceUrl;
    private String updateText;
    private String setResetFlagUrl;
    private String resetAppIdUrl;
    private String minVersion;
    private String impressumUrl = null;
    private String impressumModified = null;
    private String privacyUrl = null;
    private String privacyModified = null;
    private String jtsvAboServerUrl;
    private boolean inAppMsg;
    private String inAppMessages;
    private String inAppMessagesConfirm;
    /**
     * Per-country content URLs, keyed by the keys of countryPdfPlaceJSON.
     */
    private HashMap<String, CountryPdfPlaces> countryPdfPlaces;
    /**
     * parse always replaces this with a map, which is empty when the JSON has no parameters
     * object.
     */
    private HashMap<String, String> parameters = null;
    private String minAndroidAppVersion;
    private String minKindleAppVersion;
    private String minBlackberryAppVersion;
    private String settings;
    private PlatformSettings platformSettings;
    private String appStoreLink;
    private String externalAbo = null;
    /**
     * Country keys mapped to feedback addresses, taken from the device-specific object chosen in
     * parse.
     */
    private HashMap<String, String> feedbackEmail;
    private String androidPricesCsvUrl;
    private String androidPricesCsvModified;
    private String downloadsReportUrl = null;
    private String richmediaIconsZipUrl;
    private String richmediaIconsZipModified;
    /**
     * Milliseconds since the epoch of avTemplateZipModified, or 0 when that stamp is missing or
     * malformed.
     */
    private long avTemplateZipModifiedTime = 0;
    private String avTemplateZipModified;
    private String avTemplateZipUrl;
    private TutorialManager helloMessages;
    private String akamaiUrl;

    /**
     * Scans the array in order and parses the first object whose appId equals the argument;
     * objects without appId are skipped, later matches are ignored, and null is returned when none
     * match. A non-object element makes getJSONObject throw.
     */
    public static AppConfig findByAppId(String json, String appId) throws JSONException {
        JSONArray array = new JSONArray(json);
        AppConfig result = null;

        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);

            if (o.has("appId") && o.getString("appId").equals(appId)) {
                // o.toString() re-serializes only this element, so getJson later returns that one
                // object rather than the whole array.
                result = parse(o, o.toString());
                break;
            }
        }

        return result;

    }

    private static AppConfig parse(JSONObject object, String jsonStr) throws JSONException {

        // A new formatter on each call, because SimpleDateFormat keeps mutable state between
        // parses.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Instances are created as MainData, which the assignment shows to be a subtype of
        // AppConfig.
        final AppConfig appConfig = new MainData();
        appConfig.json = jsonStr;
        appConfig.countryPdfPlaces = new HashMap<String, CountryPdfPlaces>();
        {
            appConfig.advertisementsJSON = object.getString("advertisementsJSON");
            appConfig.advertisementsJSONUpdate = object.getString("advertisementsJSONUpdate");
            // An unparsable timestamp does not fail the config; the date becomes new Date(0), the
            // epoch, instead.
            try {
                appConfig.advertisementsJSONUpdateDate = dateFormatter.parse(appConfig.advertisementsJSONUpdate);
            } catch (Throwable th) {
                appConfig.advertisementsJSONUpdateDate = new Date(0);
            }
            appConfig.appId = object.getString("appId");
            appConfig.categoriesJSON = object.getString("categoriesJSON");
            appConfig.categoriesJSONUpdate = object.getString("categoriesJSONUpdate");
            try {
                appConfig.categoriesJSONUpdateDate = dateFormatter.parse(appConfig.categoriesJSONUpdate);
            } catch (Throwable th) {
                appConfig.categoriesJSONUpdateDate = new Date(0);
            }
            appConfig.pdfCategoriesJSON = object.getString("pdfCategoriesJSON");
            appConfig.pdfCategoriesJSONUpdate = object.getString("pdfCategoriesJSONUpdate");
            try {
                appConfig.pdfCategoriesJSONUpdateDate = dateFormatter.parse(appConfig.pdfCategoriesJSONUpdate);
            } catch (Throwable th) {
                appConfig.pdfCategoriesJSONUpdateDate = new Date(0);
            }
            // optString gives an empty string for a missing key, which cannot be parsed, so the
            // date then becomes the epoch.
            appConfig.avCategoriesJSONUpdate = object.optString("avCategoriesJSONUpdate");
            try {
                appConfig.avCategoriesJSONUpdateDate = dateFormatter.parse(appConfig.avCategoriesJSONUpdate);
            } catch (Throwable th) {
                appConfig.avCategoriesJSONUpdateDate = new Date(0);
            }
            appConfig.companyId = object.getInt("companyId");
            // Sets the company id in AppConstants during parsing, before later required keys are
            // checked, so a parse that throws further down has already changed it.
            AppConstants.setCompanyId(appConfig.companyId);
            appConfig.companyName = object.getString("companyName");
            appConfig.couponCheck = object.getString("couponCheck");
            appConfig.crashreportURL = object.getString("crashreportURL");
            appConfig.getAppIdUrl = object.getString("getAppIdUrl");
            appConfig.minVersion = object.getString("minVersion");
            appConfig.paymentsBuyV2 = object.getString("paymentsBuyV2");
            appConfig.paymentsList = object.getString("paymentsList");
            appConfig.paymentsProbeAbo = object.getString("paymentsProbeAbo");
            appConfig.pdfPlacesJSONUpdate = object.getString("pdfPlacesJSONUpdate");
            try {
                appConfig.pdfPlacesJSONUpdateDate = dateFormatter.parse(appConfig.pdfPlacesJSONUpdate);
            } catch (Throwable th) {
                appConfig.pdfPlacesJSONUpdateDate = new Date(0);
            }
            appConfig.productsJSON = object.getString("productsJSON");
            appConfig.productsJSONUpdate = object.getString("productsJSONUpdate");
            try {
                appConfig.productsJSONUpdateDate = dateFormatter.parse(appConfig.productsJSONUpdate);
            } catch (Throwable th) {
                appConfig.productsJSONUpdateDate = new Date(0);
            }
            appConfig.pubPdfPlacesJSON = object.getString("pubPdfPlacesJSON");
            appConfig.pubPdfPlacesJSONZIP = object.getString("pubPdfPlacesJSONZIP");
            appConfig.pushServerUrl = object.getString("pushServerUrl");
            // Missing ratePopup or inAppMsg counts as false.
            appConfig.ratePopup = object.optBoolean("ratePopup", false);
            appConfig.registerDeviceUrl = object.getString("registerDeviceUrl");
            appConfig.renderTimeout = object.getInt("renderTimeout");
            appConfig.topTitleLimit = object.getInt("topTitleLimit");
            appConfig.unregisterDeviceUrl = object.getString("unregisterDeviceUrl");
            appConfig.updateText = object.getString("updateText");
            // These optional legal-page fields stay null when absent, unlike the store links
            // below, which become empty strings.
            appConfig.impressumUrl = object.has("impressumUrl") ? object.getString("impressumUrl") : null;
            appConfig.impressumModified = object.has("impressumModified") ? object.getString("impressumModified") : null;
            appConfig.privacyUrl = object.has("privacyUrl") ? object.getString("privacyUrl") : null;
            appConfig.privacyModified = object.has("privacyModified") ? object.getString("privacyModified") : null;
            appConfig.setResetFlagUrl = object.getString("setResetFlagUrl");
            appConfig.resetAppIdUrl = object.getString("resetAppIdUrl");
            appConfig.jtsvAboServerUrl = object.has("jtsvAboServerUrl") ? object.getString("jtsvAboServerUrl") : null;

            appConfig.inAppMsg = object.optBoolean("inAppMsg", false);
            // The explicit null fallback makes missing message keys null rather than empty.
            appConfig.inAppMessages = object.optString("inAppMessages", null);
            appConfig.inAppMessagesConfirm = object.optString("inAppMessagesConfirm", null);

            appConfig.parameters = new HashMap<String, String>();
            if (object.has("parameters")) {
                final JSONObject jParameters = object.getJSONObject("parameters");
                final Iterator<String> keys = jParameters.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    final String value = jParameters.getString(key);
                    appConfig.parameters.put(key, value);
                }
            }
            // missing or empty minimum versions fall back to the configured app version
            try {
                appConfig.minAndroidAppVersion = object.getString("minAndroidAppVersion");
            } catch (JSONException e) {
                appConfig.minAndroidAppVersion = AppConstants.getConfiguredVersion(App.getInstance().getApplicationContext());
            }
            if (appConfig.minAndroidAppVersion.length() == 0) {
                appConfig.minAndroidAppVersion = AppConstants.getConfiguredVersion(App.getInstance().getApplicationContext());
            }

            try {
                appConfig.minKindleAppVersion = object.getString("minKindleAppVersion");
            } catch (JSONException e) {
                appConfig.minKindleAppVersion = AppConstants.getConfiguredVersion(App.getInstance().getApplicationContext());
            }
            if (appConfig.minKindleAppVersion.length() == 0) {
                appConfig.minKindleAppVersion = AppConstants.getConfiguredVersion(App.getInstance().getApplicationContext());
            }

            // optString already turns a missing key into an empty string, which the length check
            // then replaces with the configured version.
            appConfig.minBlackberryAppVersion = object.optString("minBlackberryAppVersion");
            if (appConfig.minBlackberryAppVersion == null || appConfig.minBlackberryAppVersion.length() == 0) {
                appConfig.minBlackberryAppVersion = AppConstants.getConfiguredVersion(App.getInstance().getApplicationContext());
            }

            appConfig.settings = object.optString("settings");
            // A missing settings key gives an empty string, which JSONObject cannot parse, so
            // fromJson returns null and getPlatformSettings can then return null.
            appConfig.platformSettings = PlatformSettings.fromJson(appConfig.settings);

            // Each missing store link becomes an empty string rather than null.
            try {
                appConfig.appStoreLink = object.getString("appStoreLink");
            } catch (JSONException e) {
                appConfig.appStoreLink = "";
            }
            try {
                appConfig.androidStoreLink = object.getString("androidStoreLink");
            } catch (JSONException e) {
                appConfig.androidStoreLink = "";
            }
            try {
                appConfig.kindleStoreLink = object.getString("kindleStoreLink");
            } catch (JSONException e) {
                appConfig.kindleStoreLink = "";
            }
            try {
                appConfig.blackberryStoreLink = object.getString("blackberryStoreLink");
            } catch (JSONException e) {
                appConfig.blackberryStoreLink = "";
            }

            // A missing modification stamp defaults to the epoch written in the same yyyy-MM-dd
            // HH:mm:ss form, while a missing URL stays null.
            appConfig.androidPricesCsvModified = object.has("androidPricesCsvModified") ? object.getString("androidPricesCsvModified") : "1970-01-01 00:00:00";
            appConfig.androidPricesCsvUrl = object.has("androidPricesCsvUrl") ? object.getString("androidPricesCsvUrl") : null;
            appConfig.externalAbo = object.optString("externalAbo", null);
            appConfig.downloadsReportUrl = object.optString("downloadsReportUrl", null);

            // Passes AppConstants.require the condition that downloadsReportUrl is present and
            // non-empty; null from a missing key and an empty value both make it false.
            AppConstants.require(appConfig.downloadsReportUrl != null && appConfig.downloadsReportUrl.length() > 0);

            // helloMessages may be absent, in which case null is passed; messageActive is treated
            // as active only above 0, and a missing key counts as 0.
            appConfig.helloMessages = TutorialManager.create(
                    object.optJSONObject("helloMessages"),
                    object.optInt("messageActive", 0) > 0);

        }

        {
            // countryPdfPlaceJSON is required; each key is a country id that maps to an array of
            // URL objects.
            final JSONObject j = object.getJSONObject("countryPdfPlaceJSON");

            for (final Iterator iterator = j.keys(); iterator.hasNext(); ) {
                // One CountryPdfPlaces per country is reused across its array, so each element
                // overwrites the previous element's fields and the map keeps the last element's
                // values; an empty array leaves the country out of the map.
                final CountryPdfPlaces p = new CountryPdfPlaces(appConfig);
                final String countryId = (String) iterator.next();
                final JSONArray array = j.getJSONArray(countryId);
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject c = array.getJSONObject(i);
                    {
                        p.pubPdfPlacesJSONZIP = c.getString("pubPdfPlacesJSONZIP");
                        p.advertisementsJSON = c.getString("advertisementsJSON");
                        p.pubPdfPlacesJSON = c.getString("pubPdfPlacesJSON");
                        p.categoriesJSON = c.getString("categoriesJSON");
                        p.pdfCategoriesJSON = c.getString("pdfCategoriesJSON");
                        // avCategoriesJSON is optional and becomes an empty string when missing.
                        p.avCategoriesJSON = c.optString("avCategoriesJSON");

                        appConfig.countryPdfPlaces.put(countryId, p);
                    }
                }
            }
        }

        {
            // A tablet uses the Kindle key; otherwise a wide layout uses the Blackberry key;
            // otherwise the Android key stays, and the generic feedbackEmail object is the
            // fallback.
            String key = "feedbackEmailAndroid";
            if (App.getInstance().isTablet()) {
                key = "feedbackEmailKindle";
            } else if (App.getInstance().isWideLayout()) {
                key = "feedbackEmailBlackberry";
            }
            JSONObject j = null;
            if (object.has(key)) {
                j = object.getJSONObject(key);
            } else if (object.has("feedbackEmail")) {
                j = object.getJSONObject("feedbackEmail");
            }
            // One of the two keys must be present, since the loop reads its keys from j.
            appConfig.feedbackEmail = new HashMap<String, String>();
            for (final Iterator iterator = j.keys(); iterator.hasNext(); ) {
                final String country = (String) iterator.next();
                final String email = j.getString(country);

                appConfig.feedbackEmail.put(country, email);
            }
        }

        // Both richmedia fields are set together: if either key is missing, both end up null, even
        // when the first was already read.
        try {
            appConfig.richmediaIconsZipModified = object.getString("richmediaIconsZipModified");
            appConfig.richmediaIconsZipUrl = object.getString("richmediaIconsZipUrl");

        } catch (Throwable th) {
            appConfig.richmediaIconsZipModified = null;
            appConfig.richmediaIconsZipUrl = null;
        }

        appConfig.avTemplateZipModified = object.optString("avTemplateZipModified", null);
        // A missing avTemplateZipModified leaves null, which parse rejects, so the time is 0
        // exactly as for a malformed stamp.
        try {

            appConfig.avTemplateZipModifiedTime = dateFormatter.parse(appConfig.avTemplateZipModified).getTime();

        } catch (Throwable th) {
            appConfig.avTemplateZipModifiedTime = 0;
        }
        // URL priority: the Android URL comes first, on tablets the Kindle URL replaces it when
        // present, and the generic avTemplateZipUrl is used only when the result is still null.
        appConfig.avTemplateZipUrl = object.optString("avTemplateZipAndroidUrl", null);

        if(App.getInstance().isTablet()) {
            appConfig.avTemplateZipUrl = object.optString("avTemplateZipKindleUrl", appConfig.avTemplateZipUrl);
        }

        if(appConfig.avTemplateZipUrl == null) {//fallback
            appConfig.avTemplateZipUrl = object.optString("avTemplateZipUrl", null);
        }

        // Empty string when the key is missing.
        appConfig.akamaiUrl = object.optString("akamaiUrl");


        return appConfig;
    }

    /**
     * Parses a single config object and keeps jsonString unchanged as its text.
     */
    public static AppConfig fromJsonString(String jsonString) throws JSONException {
        final JSONObject object = new JSONObject(jsonString);
        return parse(object, jsonString);
    }

    public String getMinAndroidAppVersion() {
        return minAndroidAppVersion;
    }

    public String getMinKindleAppVersion() {
        return minKindleAppVersion;
    }

    public String getMinBlackberryAppVersion() {
        return minBlackberryAppVersion;
    }

    public String getSettings() {
        return settings;
    }

    public PlatformSettings getPlatformSettings() {
        return platformSettings;
    }

    public String getAndroidPricesCsvModified() {
        return androidPricesCsvModified;
    }

    public String getAndroidPricesCsvUrl() {
        return androidPricesCsvUrl;
    }

    public String getDownloadsReportUrl() {
        return downloadsReportUrl;
    }


    public TutorialManager getHelloMessages() {
        return helloMessages;
    }

    public String getRichmediaIconsZipModified() {
        return richmediaIconsZipModified;
    }

    public String getRichmediaIconsZipUrl() {
        return richmediaIconsZipUrl;
    }

    public long getAvTemplateZipModifiedTime() {
        return avTemplateZipModifiedTime;
    }

    public String getAvTemplateZipUrl() {
        return avTemplateZipUrl;
    }

    public boolean getInAppMsg() {
        return inAppMsg;
    }

    public String getInAppMessages() {
        return inAppMessages;
    }

    public String getInAppMessagesConfirm() {
        return inAppMessagesConfirm;
    }

    public String getJson() {
        return json;
    }

    public String getAkamaiUrl() {
        return akamaiUrl;
    }

    /**
     * Looks up googleSubsConfig in parameters and gives null when the key was absent.
     */
    public String getGoogleSubsConfig() {
        return parameters.get("googleSubsConfig");
    }

    /**
     * Returns null for a country id that had no entry or whose array was empty.
     */
    public CountryPdfPlaces getCountryPdfPlaces(String countryId) {

        return countryPdfPlaces.get(countryId);
    }

    public String getAndroidStoreLink() {
        return androidStoreLink;
    }

    @Override
    public void write(DataOutput out) {

    }

    public String getKindleStoreLink() {
        return kindleStoreLink;
    }

    public String getBlackberryStoreLink() {
        return blackberryStoreLink;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public String getAdvertisementsJSONUpdate() {
        return advertisementsJSONUpdate;
    }

    public String getCategoriesJSONUpdate() {
        return categoriesJSONUpdate;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCouponCheck() {
        return couponCheck;
    }

    public String getAppIdUrl() {
        return getAppIdUrl;
    }

    public String getSetResetFlagUrl() {
        return setResetFlagUrl;
    }

    public String getJtsvAboServerUrl() {
        return jtsvAboServerUrl;
    }

    public String getResetAppIdUrl() {
        return resetAppIdUrl;
    }

    public String getPaymentsBuyV2() {
        return paymentsBuyV2;
    }

    public String getPaymentsList() {
        return paymentsList;
    }

    public String getPaymentsProbeAbo() {
        return paymentsProbeAbo;
    }

    public String getPdfPlacesJSONUpdate() {
        return pdfPlacesJSONUpdate;
    }

    public String getProductsJSON() {
        return productsJSON;
    }

    public String getProductsJSONUpdate() {
        return productsJSONUpdate;
    }

    public String getPushServerUrl() {
        return pushServerUrl;
    }

    public boolean getRatePopup() {
        return ratePopup;
    }

    public String getRegisterDeviceUrl() {
        return registerDeviceUrl;
    }

    public String getUnregisterDeviceUrl() {
        return unregisterDeviceUrl;
    }

    @Override
    public String toString() {
        // Returns the stored JSON text, or the literal noData when json was never set.
        return json != null ? json : "noData";
    }

    public String getUpdateText() {
        return updateText;
    }

    public HashMap<String, String> getFeedbackEmail() {
        return feedbackEmail;
    }

    public String getImpressumUrl() {
        return impressumUrl;
    }

    public String getImpressumModified() {
        return impressumModified;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getPrivacyModified() {
        return privacyModified;
    }
}
