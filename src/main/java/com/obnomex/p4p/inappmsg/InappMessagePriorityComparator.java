/*
 * Sorts in-app messages highest priority first; compare casts both arguments to InappMessage.
 */
package com.obnomex.p4p.inappmsg;

import java.util.Comparator;

final class InappMessagePriorityComparator implements Comparator {

    public int comparePriority(InappMessage o1, InappMessage o2) {
        // Example: o1 with priority 5 and o2 with priority 2 gives 2 - 5 = -3, so o1 sorts first.
        return o2.getPriority() - o1.getPriority();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return comparePriority((InappMessage) o1, (InappMessage) o2);
    }
}
