/*
 * Collects hashed device identifiers into a read-only map that UrlBuilder appends to the
 * participant URL. An installation id is always tried. When the Google Play services library is
 * bundled and available, the advertising id is used unless ad tracking is limited. Android ID,
 * IMEI and Wi-Fi MAC are read only when Play services are linked but neither available nor
 * awaiting an update, or when IdSettings.deviceIdsEnabled() returns true. Each value passes
 * through Hasher.hash before it is stored, and each hardware lookup has its own catch, so one
 * failure does not stop the others.
 */
package de.a.a.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DeviceIdentifiers {

    private static final String TAG = DeviceIdentifiers.class.toString();

    /**
     * Map (Key, Value) with all found device identifiers. Note: Fields aren't
     * tried to get if missing permissions are detected -> No log entries.
     */
    public final Map<String, String> identifiers;

    /**
     * Constructor for DeviceIdentifiers.
     *
     * @param context Android's Context required to retrieve required parameters
     *                from.
     */
    public DeviceIdentifiers(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Set to false when Play services are available and when they are pending an update; it
        // stays true in every other case.
        boolean useGooglePlayId = true;

        Map<String, String> identifiers = new HashMap<String, String>();

        final String installationId = Installation.id(context);

        // A null installation id leaves the key out.
        if (installationId != null) {
            identifiers.put("installationId", Hasher.hash(installationId));
        }

        boolean linked = false;
        try {
            // Reflection checks whether the Play services library is bundled, so the direct
            // GooglePlayServicesUtil calls below run only when the class exists.
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            linked = true;
        } catch (ClassNotFoundException ignored) {}

        if (linked) {
            Logger.debug(TAG, "Google play services libs are linked");
            boolean supported = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

            if (supported) {
                Logger.debug(TAG, "Google play services found on device.");
                useGooglePlayId = false;
                try {
                    // getAdvertisingIdInfo blocks and throws when called on the main thread; that
                    // failure and any other is caught below and leaves the key out.
                    Info advertisingIdInfo = AdvertisingIdClient
                            .getAdvertisingIdInfo(context);

                    // When the user limits ad tracking, no advertising id is stored, and the
                    // hardware ids below are still skipped because useGooglePlayId is already
                    // false.
                    if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
                        String advertisingID = advertisingIdInfo.getId();

                        if (advertisingID != null) {
                            advertisingID = Hasher.hash(advertisingID);
                            identifiers.put("advertisingIdentifier", advertisingID);

                            Logger.debug(TAG, "Advertising ID: " + advertisingID);
                        } else {
                            Logger.debug(TAG, "Advertising ID is unavailable.");
                        }
                    }

                } catch (Exception e) {
                    Logger.error(TAG, e + " while retrieving advertising id: "
                            + e.getMessage());
                }
            } else if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                // an update of the play services is pending: device ids are not logged
                useGooglePlayId = false;
            } else {
                Logger.debug(TAG, "Google play services not found on device. Advertising ID will not be logged.");
            }
        }

        // && binds tighter than ||, so this reads (useGooglePlayId && linked) || deviceIdsEnabled.
        // Example: Play services linked but missing from the device gives true && true, so
        // hardware ids are read; without the library, only deviceIdsEnabled can turn them on.
        if (useGooglePlayId && linked || IdSettings.deviceIdsEnabled()) {

            if (IdSettings.deviceIdsEnabled()) {
                Logger.debug(TAG, "Device id's are enabled and will also be logged.");
            } else {
                Logger.debug(TAG, "Logging device id's because google play services are not installed on the device.");
            }

            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                androidId = Hasher.hash(androidId);
                identifiers.put("androidId", androidId);
            }

            try {
                // Any result other than PERMISSION_DENIED counts as granted. Without the
                // permission no call is made and nothing is logged.
                if (packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) != PackageManager.PERMISSION_DENIED) {
                    String imei = telephonyManager.getDeviceId();
                    if (imei != null) {
                        imei = Hasher.hash(imei);
                        identifiers.put("imei", imei);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e + " while retrieving device id: "
                        + e.getMessage());
            }

            try {
                if (packageManager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) != PackageManager.PERMISSION_DENIED) {
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifi = wifiManager.getConnectionInfo();
                    // A null MAC leaves the key out, and any exception in this block is logged and
                    // skips only this key.
                    String wlanMac = wifi.getMacAddress();
                    if (wlanMac != null) {
                        wlanMac = Hasher.hash(wlanMac);
                        identifiers.put("wifiMac", wlanMac);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e + " while retrieving wlan mac: "
                        + e.getMessage());
            }
        }

        // Wrapping makes the public map read-only, so callers cannot add or remove identifiers.
        this.identifiers = Collections
                .unmodifiableMap(identifiers);
    }
}
