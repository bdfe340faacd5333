/*
 * Callback with one method, called with no arguments when a single tap is confirmed.
 */
package de.fennolia.android.gui;

public interface PagerTapCallback {
	void onTapConfirmed();
}
