/*
 * Receives selection and deselection of a StickyAdView; NotifyRunnable sends deselection.
 */
package de.fennolia.android.cell;

public interface ItemListener {
	public void onItemSelected(final StickyAdView view);
	public void onItemDeselected(final StickyAdView view);
}
