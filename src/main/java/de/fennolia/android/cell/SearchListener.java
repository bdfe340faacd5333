/*
 * Receives the text entered when the search field's search action fires.
 */
package de.fennolia.android.cell;

public interface SearchListener {

	public void onSearch(String text);

}
