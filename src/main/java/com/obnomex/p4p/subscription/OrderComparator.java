package com.obnomex.p4p.subscription;

import java.util.Comparator;

/**
 * Ascending by the "order" field. Groups with equal orders fall back to locale-aware name
 * ordering.
 */
final class OrderComparator implements Comparator {
    /*
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     */
    public int compareByOrder(ProductGroup g1, ProductGroup g2) {
        int result = g1.getOrder() - g2.getOrder();
        if(result == 0)
        result = ProductGroup.nameComparator.compare(g1,g2);
        return result;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return this.compareByOrder((ProductGroup)arg0,(ProductGroup)arg1);
    }
}
