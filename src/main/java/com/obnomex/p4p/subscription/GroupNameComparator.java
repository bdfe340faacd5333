package com.obnomex.p4p.subscription;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders groups by name with the default-locale Collator, so accents and case follow the locale
 * rather than char codes.
 */
final class GroupNameComparator implements Comparator {
    /*
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     */
    public int compareByName(ProductGroup g1, ProductGroup g2) {
        return Collator.getInstance().compare(g1.getName(), g2.getName());
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return this.compareByName((ProductGroup)arg0,(ProductGroup)arg1);
    }
}
