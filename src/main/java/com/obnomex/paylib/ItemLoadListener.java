package com.obnomex.paylib;

/**
 * Receiver handed to PaymentLib.loadItems; no implementation calls back yet.
 */
public interface ItemLoadListener {
}
