/*
 * Plain holder for one abo's plan, dates, limits and flags. isSubscription is true when type
 * exactly matches either of the two configured abo types; type must be set.
 */
package com.obnomex.p4p;

import java.util.Date;

public class AboInfo {
	public String planName;
	public Date startDate;
	public Date endDate;
	public Date renewalDate;
	public String description;
	public String type;
	public int daysLeft;
	public int pageCount;
	public int maxItems;
	public boolean active;
	public boolean autoRenew = false;
		
	public boolean isSubscription() {
		return type.equals(ConfigHolder.instance.primaryAboType) ||
			type.equals(ConfigHolder.instance.secondaryAboType);
	}
}
