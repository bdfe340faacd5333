package com.obnomex.p4p;

import java.util.Vector;

/** One server-side entitlement; issueId -1 means none. */
public class SubscriptionInfo {
	public int groupId, issueId = -1;
	public String productId, title;
	public Vector<Period> periods;
}
