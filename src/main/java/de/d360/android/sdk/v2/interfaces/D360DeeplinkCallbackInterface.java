package de.d360.android.sdk.v2.interfaces;

/**
 * Set by the app through D360Sdk.setDeeplinkCallback; gets the deeplinks of pushes and overlays.
 */
public interface D360DeeplinkCallbackInterface {
    void execute(String deeplink);
}
