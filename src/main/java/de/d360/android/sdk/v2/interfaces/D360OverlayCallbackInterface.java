package de.d360.android.sdk.v2.interfaces;

import android.app.Activity;

/**
 * Told when an overlay is clicked or closed. action is D360Sdk.ACTION_OVL_CLICKED,
 * ACTION_OVL_CLOSED or null; returning false keeps the overlay's configured action from running.
 */
public interface D360OverlayCallbackInterface {
    boolean execute(Activity activity, String action, boolean isStartOverlay);
}
