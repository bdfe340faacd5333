/*
 * Orders products by ascending subscription period for AboButtonsPanel; equal periods compare as
 * 0.
 */
package de.fennolia.android;

import java.util.Comparator;

import com.obnomex.p4p.subscription.Product;

class AboOrderComparator implements Comparator {

	final AboButtonsPanel panel;
	
	AboOrderComparator(AboButtonsPanel panel) {
		super();
		this.panel = panel;
	}

	/**
	 * For example, lhs period 1 against rhs period 12 gives -1, so the 1 sorts first.
	 */
	public int compareAbos(final Product lhs, final Product rhs) {
		return (lhs.getSubscriptionPeriod() > rhs.getSubscriptionPeriod() ? 1 : (lhs.getSubscriptionPeriod() < rhs.getSubscriptionPeriod() ? -1 : 0));
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareAbos((Product)lhs, (Product)rhs);
	}
	
}
