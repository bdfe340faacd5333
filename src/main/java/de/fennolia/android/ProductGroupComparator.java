/*
 * Orders subscription-group data maps for AboDialog so that bundle entries sort after product
 * groups.
 */
package de.fennolia.android;

import com.obnomex.p4p.subscription.ProductGroup;

import java.util.Comparator;
import java.util.HashMap;

class ProductGroupComparator implements Comparator<HashMap<String, Object>> {

	final AboDialog dialog;
	
	ProductGroupComparator(AboDialog dialog)
	{
		this.dialog = dialog;
	}
	
	/**
	 * A bundle key in group1 returns 1 before group2 is checked, so two bundles compare as 1.
	 * Otherwise only group1's properties decide: a print subscription gives 1, a digital one gives
	 * -1, and anything else gives 0.
	 */
	public int compareGroups(HashMap<String, Object> group1, HashMap<String, Object> group2) {
		if (group1.containsKey("bundleProducts")) {
			return 1;
		} else if (group2.containsKey("bundleProducts")) {
			return -1;
		} else {
			ProductGroup pg1 = (ProductGroup) group1.get("group");
			
			if (pg1.getProperties().getValues().contains(AppConfig.AnalyticsConfig.PRINT_ABO)) {
				return 1;
			} else if (pg1.getProperties().getValues().contains(AppConfig.AnalyticsConfig.DIGITAL_ABO)) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
    @Override
    public int compare(HashMap<String, Object> group1, HashMap<String, Object> group2) {
        return this.compareGroups(group1, group2);
    }
}
