/*
 * Keeps one shared comparator that orders named items by collated name.
 */
package com.obnomex.p4p.subscription;

import java.util.Comparator;

public class ItemSorter {
    private static Comparator<NamedItem> nameComparator = new ItemNameComparator();
}
