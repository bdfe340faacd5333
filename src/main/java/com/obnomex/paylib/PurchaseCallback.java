/*
 * Receives the outcome of a purchase together with the product and the caller's meta object.
 */
package com.obnomex.paylib;

public interface PurchaseCallback {
    void onPurchaseResult(String orderId, Product item, boolean success, Object meta);
}
