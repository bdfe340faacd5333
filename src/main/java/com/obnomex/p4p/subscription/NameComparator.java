/*
 * Orders issues by their names using the collator from FileUtil, after casting both raw objects to
 * Issue.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.util.FileUtil;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator {
    /**
     * Each comparator keeps its own collator, taken once when the comparator is created.
     */
    Collator collator = FileUtil.getCollator();

    public int compareByName(final Issue a, final Issue b) {
        return this.collator.compare(a.getName(), b.getName());
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return this.compareByName((Issue) o1, (Issue) o2);
    }
}
