/*
 * Timed entries with counts and a title; selectedIndex -1 means nothing is selected.
 */
package com.obnomex.p4p;

import java.util.Vector;

public class ResultList {
	public Vector<TimedValue> entries;
	public int total;
	public int count;
	public String title;
	public int selectedIndex = -1;
}
