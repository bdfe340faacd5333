/*
 * Gesture listener that reports a scroll as handled only when it moves more vertically than
 * horizontally, keeping the list view it was created for.
 */
package de.fennolia.android.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {

	final CustomListView listView;
	
	HorizontalScrollListener(CustomListView listView) {
		super();
		this.listView = listView;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Example: distanceY -12 and distanceX 5 give true; equal magnitudes give false.
		return Math.abs(distanceY) > Math.abs(distanceX);
	}
}
