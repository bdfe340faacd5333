/*
 * Outcome of a check, with a failure to check kept apart from an invalid result.
 */
package com.obnomex.p4p.subscription;

public enum CheckResult {
	VALID, INVALID, FAILED_TO_CHECK
}
