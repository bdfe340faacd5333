/*
 * The two kinds a paylib product can be typed with, ENTITLED or CONSUMABLE.
 */
package com.obnomex.paylib;

public enum ProductType {
    ENTITLED, CONSUMABLE
}
