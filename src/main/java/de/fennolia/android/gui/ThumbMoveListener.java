/*
 * Listener told when a thumbnail moves, receiving the thumb with its new and old index.
 */
package de.fennolia.android.gui;

public interface ThumbMoveListener {
	void onThumbMoved(ThumbImageView aThumb, int aNewIndex, int aOldIndex);
}
