/*
 * Abstract FragmentActivity base that forwards creation, each lifecycle step, new intents and
 * window focus changes to the static D360Sdk methods, so subclasses get the SDK handling just by
 * extending it.
 */
package de.d360.android.sdk.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.d360.android.sdk.v2.D360Sdk;

/**
 * Extend FragmentActivity to add D360 functionality in clean way.
 */
public abstract class D360FragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        D360Sdk.start(this);
    }

	@Override
	protected void onDestroy(){
		// onDestroy and onResume call the SDK before super; the other steps call it after super.
		D360Sdk.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		D360Sdk.onNewIntent(this, intent);
	}

	@Override
	protected void onPause(){
		super.onPause();

		D360Sdk.onPause(this);
	}

	@Override
	protected void onResume(){
		D360Sdk.onResume(this);
		super.onResume();
	}
	@Override
	protected void onStart(){
		super.onStart();

		D360Sdk.onStart(this);
	}

	@Override
	protected void onStop(){
		super.onStop();

		D360Sdk.onStop(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// super isn't called, so only D360Sdk sees the focus change.
		D360Sdk.onWindowFocusChange(hasFocus);
	}
}
