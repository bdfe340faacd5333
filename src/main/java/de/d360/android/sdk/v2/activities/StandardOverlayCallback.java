package de.d360.android.sdk.v2.activities;

import android.app.Activity;

import de.d360.android.sdk.v2.interfaces.D360OverlayCallbackInterface;

/**
 * Default overlay callback, used while the app sets none: lets every configured action run.
 */
public class StandardOverlayCallback implements D360OverlayCallbackInterface {
    @Override
    public boolean execute(Activity activity, String action, boolean isStartOverlay) {
        return true;
    }
}
