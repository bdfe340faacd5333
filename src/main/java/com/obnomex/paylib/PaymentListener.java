/*
 * Receives loaded product details, loaded subscription details with start and end dates, and
 * status changes of the payment backend.
 */
package com.obnomex.paylib;

import java.util.Date;

public interface PaymentListener {
    void onProductsLoaded(String id, String sku, Object context, String title, String desc, String price);
    void onSubscriptionsLoaded(String id, String sku, Object context, String orderId, Date start, Date end, String price, String currency);
    void onStatusChanged(boolean up, int newState);
}
