/*
 * Callback that receives the push-enabled state once the server confirms it.
 */
package com.obnomex.pushlib;

public interface PushStateListener {
	public void onResult(boolean enabled);
}
