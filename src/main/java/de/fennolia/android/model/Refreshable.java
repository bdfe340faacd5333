/*
 * A single-method contract for objects that can reload their content.
 */
package de.fennolia.android.model;

public interface Refreshable {

	public abstract void refresh();
	
}
