/*
 * Receives the item a teaser page reports on click: an Article or GalleryImage, possibly null.
 */
package de.fennolia.android.cell;

public interface ItemSelectListener {
	public void onItemSelected(final Object item);
}
