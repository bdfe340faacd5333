/*
 * Callback that is handed an InitResult, like AppInitListener but through onResultReady.
 */
package com.obnomex.p4p;

public interface ResultListener {
	void onResultReady(InitResult result);
}
