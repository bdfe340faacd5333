/*
 * Callback of the scroll teaser; RadioChangeListener calls selectPage and HeightRefresher calls
 * getHeight.
 */
package de.fennolia.android.cell;

public interface ScrollControl {
	public void setItem(Object item);
	public void setPage(int page, boolean scrollToNeighbors);
	public void selectPage(int page);
	
	public int getWidth();
	public int getHeight();
}
