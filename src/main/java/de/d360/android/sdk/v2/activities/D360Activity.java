/*
 * Forwards each activity lifecycle callback and window focus change to D360Sdk, so any activity
 * that extends it reports to the SDK without further code. D360Sdk.start runs after
 * super.onCreate, and the resume and destroy hooks run before their super calls.
 */
package de.d360.android.sdk.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.d360.android.sdk.v2.D360Sdk;

/**
 * inherit from this activity in order to get the D360 SDK activity lifecycle
 * callbacks
 */
public abstract class D360Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D360Sdk.start(this);
    }

    @Override
    protected void onDestroy() {
        D360Sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        D360Sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        D360Sdk.onPause(this);
    }

    @Override
    protected void onResume() {
        D360Sdk.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        D360Sdk.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        D360Sdk.onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Super is not called, so only the SDK receives focus changes, including the overlay
        // activities built on this class.
        D360Sdk.onWindowFocusChange(hasFocus);
    }

}
