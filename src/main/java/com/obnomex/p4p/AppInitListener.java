/*
 * Callback that is handed an InitResult; InitListener extends it.
 */
package com.obnomex.p4p;

public interface AppInitListener {
	void onInitResult(InitResult result);
}
