package com.obnomex.p4p.subscription;

import java.util.Comparator;

/**
 * Newest purchase first, the reverse of DateAscComparator; equal dates compare as 0.
 */
final class DateDescComparator2 implements Comparator {
    /*
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     */
    public int compareByDateDesc(SinglePurchase p1, SinglePurchase p2) {

        if (p1.getPurchaseDate().after(p2.getPurchaseDate())) {
            return -1;
        }else if (p1.getPurchaseDate().before(p2.getPurchaseDate())) {
            return 1;
        } else return 0;

    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return this.compareByDateDesc((SinglePurchase)arg0,(SinglePurchase)arg1);
    }
}
