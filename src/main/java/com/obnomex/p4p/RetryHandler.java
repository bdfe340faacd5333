/*
 * Copies each poll outcome into UserSession.requestsEnabled, then returns -1 on success and 10000
 * otherwise.
 */
package com.obnomex.p4p;

import com.obnomex.util.RetryCallback;

final class RetryHandler implements RetryCallback {
	@Override
	public int retryDelay(boolean success, int step) {
		UserSession.requestsEnabled.set(success);
		return success ? -1 : 10000;
	}
}
