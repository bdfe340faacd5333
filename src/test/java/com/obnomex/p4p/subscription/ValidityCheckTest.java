/*
 * Drives ValidityCheck through Check, whose answers come from a queue and whose clock moves only
 * through after. The registry is shared static state, so it is emptied before each test. Each test
 * then checks results, performCheck call counts, freshness as the clock moves, the active list and
 * whether the app's access cache opens issue 1002.
 */
package com.obnomex.p4p.subscription;

import static com.obnomex.p4p.subscription.CheckResult.*;
import static org.junit.Assert.*;

import com.obnomex.p4p.SessionTest;

import java.io.DataOutput;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;

/** ValidityCheck: an external subscription check, fresh for 24 h, with 7 days' grace after a failed recheck. */
public class ValidityCheckTest extends SessionTest {
	private static final long HOUR = 3600 * 1000L;

	/** Answers from a list (then FAILED_TO_CHECK) on a clock of its own; accepts every issue while registered. */
	static class Check extends ValidityCheck {
		LinkedList<CheckResult> answers = new LinkedList<CheckResult>();
		long clock = System.currentTimeMillis();
		int calls;

		Check answer(CheckResult... r) {
			answers.addAll(Arrays.asList(r));
			return this;
		}

		Check after(long millis) {
			clock += millis;
			return this;
		}

		@Override
		protected CheckResult performCheck() {
			calls++;
			// Once the queued answers run out, every call fails; the grace test relies on this for
			// its recheck.
			return answers.isEmpty() ? FAILED_TO_CHECK : answers.poll();
		}

		@Override
		protected Date now() {
			return new Date(clock);
		}

		@Override
		public int getRetryDelayMillis() {
			// No delay, so that retries run at once.
			return 0;
		}

		@Override
		protected boolean writeState(DataOutput output) {
			return true;
		}

		public boolean accepts(Issue i) {
			return true;
		}

		public String[] getLabels(Issue i) {
			return new String[] { "ext" };
		}
	}

	private final Check check = new Check();

	@Before
	public void emptyRegistry() {
		synchronized (ValidityCheck.registry) {
			ValidityCheck.registry.clear();
		}
	}

	@Test
	public void validAfterRetriesOpensIssuesAndIsFreshFor24Hours() {
		assertTrue(check.needsRecheck());
		assertEquals(VALID, check.answer(FAILED_TO_CHECK, FAILED_TO_CHECK, VALID).check());
		// Two failures followed by VALID take three performCheck calls, so check retries after
		// FAILED_TO_CHECK.
		assertEquals(3, check.calls);
		assertTrue(app.getAccessCache().accepts(issue(1002)));
		assertFalse(check.after(HOUR).needsRecheck());
		assertTrue(check.isFresh());
		assertEquals(Arrays.asList(check), ValidityCheck.getActive());
		// The 1 h and 24 h steps put the last check 25 h back, which is past the 24 h freshness.
		assertTrue(check.after(24 * HOUR).needsRecheck());
	}

	@Test
	public void failedRecheckLeavesSevenDaysOfGrace() {
		check.answer(VALID).check();
		assertEquals(FAILED_TO_CHECK, check.after(25 * HOUR).check());
		// One call for VALID and then three failed attempts at the recheck make 4.
		assertEquals(4, check.calls);
		assertTrue(check.needsRecheck());
		// Freshness lasts until 7 days minus 1 ms after the failed recheck; 1 ms later it is gone.
		assertTrue(check.after(7 * 24 * HOUR - 1).isFresh());
		assertFalse(check.after(1).isFresh());
		assertTrue(ValidityCheck.getActive().isEmpty());
	}

	@Test
	public void invalidWithdrawsAccess() {
		check.answer(VALID, INVALID).check();
		// The first check used up VALID, so this call gets INVALID.
		assertEquals(INVALID, check.check());
		assertFalse(app.getAccessCache().accepts(issue(1002)));
		assertTrue(ValidityCheck.getAll().isEmpty());
	}
}
