package com.obnomex.p4p;

import java.util.List;

/** Answer of the app-id transfer check (ServerApi.checkPurchase). */
public class PurchaseResult {
	public boolean success, accountChanged;
	public String appId, accountUid;
	public List<SubscriptionInfo> access;
}
