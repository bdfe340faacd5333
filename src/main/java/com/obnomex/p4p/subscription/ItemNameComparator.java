package com.obnomex.p4p.subscription;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders NamedItem objects by name with the default-locale Collator, as GroupNameComparator does
 * for groups.
 */
final class ItemNameComparator implements Comparator {
    /*
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     */
    public int compareByName(NamedItem pg1, NamedItem pg2) {
        return Collator.getInstance().compare(pg1.getName(), pg2.getName());
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return this.compareByName((NamedItem)arg0,(NamedItem)arg1);
    }
}
