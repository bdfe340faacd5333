/*
 * Orders issues by the names of their publications using the collator from FileUtil, after casting
 * both raw objects to Issue.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.util.FileUtil;

import java.text.Collator;
import java.util.Comparator;

final class ProductNameComparator implements Comparator {
    Collator collator = FileUtil.getCollator();

    public int compareByProductName(final Issue a, final Issue b) {
        // getPublication may look the group up by id on first use, so sorting can also fill in
        // each issue's cached publication.
        return this.collator.compare(a.getPublication().getName(), b.getPublication().getName());
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return this.compareByProductName((Issue) o1, (Issue) o2);
    }
}
