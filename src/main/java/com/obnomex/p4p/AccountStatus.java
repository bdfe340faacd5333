/*
 * Result bean of ServerApi.registerDevice, filled from the JSON key "active".
 */
package com.obnomex.p4p;

public class AccountStatus {
	public boolean active;
}
