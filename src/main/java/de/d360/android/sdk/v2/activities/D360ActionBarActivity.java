/*
 * Extends the support action-bar activity and forwards each of its lifecycle callbacks, plus
 * window focus changes, to D360Sdk. The SDK is notified after super for create, start, pause, stop
 * and new intents, but before super for resume and destroy.
 */
package de.d360.android.sdk.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import de.d360.android.sdk.v2.D360Sdk;

public abstract class D360ActionBarActivity extends ActionBarActivity {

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
        // Super is not called, so only the SDK receives focus changes from this activity.
        D360Sdk.onWindowFocusChange(hasFocus);
    }

}
