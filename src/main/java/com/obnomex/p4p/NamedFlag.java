/*
 * A label paired with a selection flag that starts unset.
 */
package com.obnomex.p4p;

public class NamedFlag {
	public String label;
	public boolean selected = false;
}
