/*
 * Checks SubscriptionCache.accepts for issues 1001 to 1003 of group 100 from SessionTest's
 * catalog. Each test opens a cache on a new temp file under KEY, adds one kind of entry and checks
 * issue by issue. Reopening the same path with KEY shows that entries persist, and reopening it
 * with OTHER shows they cannot be read under another key.
 */
package com.obnomex.p4p.subscription;

import static org.junit.Assert.*;

import com.obnomex.p4p.SessionTest;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/** SubscriptionCache.accepts: which issues an order, a print receipt, a subscription and a trial open. */
public class SubscriptionCacheTest extends SessionTest {
	private static final byte[] KEY = "0123456789abcdef".getBytes(), OTHER = "fedcba9876543210".getBytes();
	private String path;
	private SubscriptionCache cache;
	private ProductGroup group;

	@Before
	public void openCache() throws Exception {
		// A new temp file per test keeps entries from one test out of the next.
		path = File.createTempFile("access", ".am").getPath();
		cache = open(KEY);
		group = issue(1002).getProductGroup();
	}

	private SubscriptionCache open(byte[] key) {
		SubscriptionCache c = new SubscriptionCache(path, key);
		c.ensureLoaded();
		return c;
	}

	@Test
	public void orderOpensItsIssueOnlyAndIsKeptUnderItsKey() {
		assertFalse(cache.accepts(issue(1002)));
		assertNotNull(cache.addOrder(issue(1002), group.getProductByName("abo.testzeitung.30"), "t1", null, null, null, null));
		assertTrue(cache.accepts(issue(1002)));
		assertFalse(cache.accepts(issue(1003)));
		// open builds a second cache on the same path, so it can only accept what the first cache
		// stored.
		assertTrue(open(KEY).accepts(issue(1002)));
		assertFalse(open(OTHER).accepts(issue(1002)));
	}

	@Test
	public void printReceiptOpensTheGroupForSevenDaysFromItsDate() {
		// A receipt dated 8 days back ended a day ago. One dated 6 days back still runs, and it
		// opens every issue of the group, whatever its release date.
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		cache.addManualEntry(group, "4711", "print", new Date(now - 8 * day));
		assertFalse(cache.accepts(issue(1001)));
		cache.addManualEntry(group, "4712", "print", new Date(now - 6 * day));
		assertTrue(cache.accepts(issue(1001)));
		assertTrue(cache.accepts(issue(1003)));
		assertTrue(cache.save());
		assertTrue(open(KEY).accepts(issue(1003)));
	}

	@Test
	public void subscriptionOpensIssuesReleasedWhileItRan() throws Exception {
		// checked at each release date, not at the current date
		cache.addPurchase(group, group.getProductByName("abo.testzeitung.30"), date("2026-12-01 00:00"), date("2026-12-03 00:00"), "t2", null, null, null, null);
		// The subscription runs from 1 Dec to 3 Dec. Issues released on 1 and 2 Dec fall inside,
		// and 1003, released on 3 Dec, does not, so the end is exclusive.
		assertTrue(cache.accepts(issue(1001)));
		assertTrue(cache.accepts(issue(1002)));
		assertFalse(cache.accepts(issue(1003)));
		assertTrue(open(KEY).accepts(issue(1002)));
	}

	@Test
	public void trialRunsTheGroupsProbeDaysFromTheDayItWasTaken() throws Exception {
		Product probe = group.getProductByName("probeAbo.testzeitung");
		// A trial taken on 18 Nov at 10:00 ends on 2 Dec at 00:00, so it covers 1001 (1 Dec) but
		// not 1002 (2 Dec).
		DateRange dr = SubscriptionCache.calculatePeriod(probe, date("2026-11-18 10:00"), issue(1001));
		assertEquals(date("2026-12-02 00:00"), dr.end);
		cache.addPurchase(group, probe, dr.start, dr.end, "android.probeAbo.100", null, null, null, null);
		assertTrue(cache.accepts(issue(1001)));
		assertFalse(cache.accepts(issue(1002)));
	}
}
