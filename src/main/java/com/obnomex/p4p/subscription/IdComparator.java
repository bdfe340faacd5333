/*
 * Orders issues by ascending id by subtracting the first id from the second, after casting both
 * raw objects to Issue.
 */
package com.obnomex.p4p.subscription;

import java.util.Comparator;

final class IdComparator implements Comparator {
    public int compareById(final Issue a, final Issue b) {
        return a.id - b.id;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return this.compareById((Issue) o1, (Issue) o2);
    }
}
