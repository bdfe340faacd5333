package com.obnomex.paylib.provider;

/**
 * Marks a PaymentLib implementation that serves purchases itself (see AppConfig.isPaylibInUse).
 */
public interface PaymentProvider {
}
