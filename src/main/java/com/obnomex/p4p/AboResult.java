/*
 * Result bean of ServerApi.checkAbo, filled from the JSON key "active".
 */
package com.obnomex.p4p;

public class AboResult {
	public boolean active;
}
