package de.a.a.util;

/** Whether the device ids (android id, IMEI, Wi-Fi MAC) are sent besides the advertising id. Off by default. */
public final class IdSettings {
    public static boolean deviceIds;

    public static boolean deviceIdsEnabled() {
        return deviceIds;
    }
}
