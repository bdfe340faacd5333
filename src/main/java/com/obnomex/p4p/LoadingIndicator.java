/*
 * Adapts the session-check callback so that onSessionChecked forwards its flag to
 * unsupportedBoolean, which does nothing unless it is overridden.
 */
package com.obnomex.p4p;

public interface LoadingIndicator extends InputCallback {
	default void unsupportedBoolean(boolean flag) {
	}

	@Override
	default void onSessionChecked(boolean valid) {
		unsupportedBoolean(valid);
	}
}
