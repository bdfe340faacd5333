/*
 * Receives the purchase result from PurchaseCheckTask, or null when the request failed.
 */
package com.obnomex.p4p;

public interface PurchaseCallback {
	public abstract void onPurchaseLoaded(PurchaseResult result);
}
