/*
 * The kinds of product. Product.write stores the ordinal, so reordering these constants changes
 * saved data.
 */
package com.obnomex.p4p.subscription;

public enum SubscriptionType {
    PROBE_ABO,
    SINGLE_PURCHASE,
    COUPON_PURCHASE,
    ABO_30,
    ABO_60,
    ABO_90,
    ABO_180,
    ABO_365,
    ABO_XDAYS,
    INVALID
}
