package com.obnomex.p4p.subscription;

/** The access state of the issues (SubscriptionCache); more checkers can be added. */
public interface AccessStatus {
	boolean addListener(Checker listener);
}
