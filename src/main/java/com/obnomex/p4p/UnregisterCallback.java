package com.obnomex.p4p;

/** The done handlers also hide the loading dialog. */
public interface UnregisterCallback extends AboCallback, LoadingIndicator {
	void onUnregisterAllDone(boolean success);

	void onUnregisterDeviceDone(boolean success);

	@Override
	default void onAboChecked(Boolean active) {
		onUnregisterAllDone(active);
	}

	@Override
	default void onSessionChecked(boolean valid) {
		onUnregisterDeviceDone(valid);
	}
}
