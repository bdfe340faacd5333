/*
 * One entitlement period of a SubscriptionInfo: its start date and its length in days.
 */
package com.obnomex.p4p;

import java.util.Date;

public class Period {
	public Date start;
	public int days;
}
