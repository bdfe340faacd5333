package com.obnomex.p4p.subscription;

import java.text.Collator;
import java.util.Comparator;

/**
 * Locale-aware ordering by fullName using the default Collator, for lists that show full group
 * names.
 */
final class FullNameComparator implements Comparator {
    /*
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     */
    public int compareByFullName(ProductGroup pg1, ProductGroup pg2) {
        return Collator.getInstance().compare(pg1.getFullName(), pg2.getFullName());
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return this.compareByFullName((ProductGroup)arg0,(ProductGroup)arg1);
    }
}
