package com.obnomex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionComparatorTest {

	/** -1 when the first version is the newer one; parts compare as numbers, missing parts as 0. */
	@Test
	public void comparesPartsAsNumbers() {
		assertEquals(-1, VersionComparator.compareStrings("2.10", "2.9.9"));
		assertEquals(1, VersionComparator.compareStrings("2", "2.0.1"));
		assertEquals(0, VersionComparator.compareStrings("1.0", "1.0.0"));
	}

	/** A part that is not a number, such as a pre-release suffix, counts as 0. */
	@Test
	public void nonNumericPartCountsAsZero() {
		assertEquals(1, VersionComparator.compareStrings("2.1.0-beta", "2.1.1"));
	}
}
