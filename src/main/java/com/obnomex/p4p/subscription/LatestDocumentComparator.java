package com.obnomex.p4p.subscription;

import java.util.Comparator;

/**
 * Groups whose latest document is newest come first. Null groups and groups without a latest
 * document go after the others. Equal release dates fall back to name ordering.
 */
final class LatestDocumentComparator implements Comparator {
    /*
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     */
    public int compareByLatestDocument(ProductGroup g1, ProductGroup g2) {
        int result;
        if(g1 == null  || g1.getLatestDocument() == null) result = (g2 == null || g2.getLatestDocument() == null) ? 0 : 1;
        else if(g2 == null || g2.getLatestDocument() == null) result = -1;
        else{
            result = g2.getLatestDocument().getReleaseDate().compareTo(g1.getLatestDocument().getReleaseDate());
            if(result == 0){
                result = ProductGroup.nameComparator.compare(g1,g2);
            }
        }
        return result;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return this.compareByLatestDocument((ProductGroup)arg0,(ProductGroup)arg1);
    }
}
