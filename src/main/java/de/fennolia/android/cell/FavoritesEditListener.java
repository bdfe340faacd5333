/*
 * Receives the favorites section's edit, done and cancel button presses.
 */
package de.fennolia.android.cell;

public interface FavoritesEditListener {

	public void onEdit();
	public void onDone();
	public void onCancel();
	
}
