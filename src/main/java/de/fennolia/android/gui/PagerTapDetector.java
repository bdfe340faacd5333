/*
 * Gesture listener that forwards each confirmed single tap on a TouchViewPager to the pager's
 * listener, if one is set.
 */
package de.fennolia.android.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PagerTapDetector extends GestureDetector.SimpleOnGestureListener {
	final TouchViewPager pager;
	PagerTapDetector(TouchViewPager aPager) {
		pager = aPager;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if(pager.listener!=null) pager.listener.onTapConfirmed();
		// Returns true whether or not a listener was set.
		return true;
	}
}
