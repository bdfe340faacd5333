package com.obnomex.p4p;

/** Told whether the device registration/session check succeeded. */
public interface InputCallback {
	void onSessionChecked(boolean valid);
}
