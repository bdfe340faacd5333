/*
 * Orders issues newest first by comparing the second issue's release date with the first's, after
 * casting both raw objects to Issue.
 */
package com.obnomex.p4p.subscription;

import java.util.Comparator;

final class DateDescComparator implements Comparator {
    public int compareByDate(final Issue a, final Issue b) {
        return b.getReleaseDate().compareTo(a.getReleaseDate());
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return this.compareByDate((Issue) o1, (Issue) o2);
    }
}
