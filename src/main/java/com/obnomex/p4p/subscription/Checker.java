/*
 * Contract for deciding whether an Issue is accepted and which labels it gets.
 */
package com.obnomex.p4p.subscription;

public interface Checker {
	
	public boolean accepts(Issue i);
	
	public String[] getLabels(Issue i);
	
}
