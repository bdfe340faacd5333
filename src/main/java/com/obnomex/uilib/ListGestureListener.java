/*
 * Turns gestures on a HorizontalListView into list actions: pressed states on children, scrolling,
 * flings and item callbacks. A child maps to adapter position leftIndex + 1 + child index, so with
 * leftIndex 4, child 0 is position 5. Scroll changes are made while holding the list's monitor,
 * the same lock ListDataObserver takes.
 */
package com.obnomex.uilib;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ListGestureListener extends GestureDetector.SimpleOnGestureListener {
	final HorizontalListView list;
	
	ListGestureListener(HorizontalListView list) {
		this.list = list;
	}

	/**
	 * Compares raw screen coordinates with the child's on-screen rectangle, so the test holds
	 * whatever the list's own offset is.
	 */
	private boolean isTouchInside(MotionEvent e, View view) {
		Rect bounds = new Rect();
		int[] offsets = new int[2];
		view.getLocationOnScreen(offsets);
		int left = offsets[0];
		int right = left + view.getWidth();
		int top = offsets[1];
		int bottom = top + view.getHeight();
		bounds.set(left, top, right, bottom);
		if (bounds.contains((int) e.getRawX(), (int) e.getRawY())) {
			return true;
		}
		return false;
	}
	
    @Override
    public boolean onDown(MotionEvent e) {
    	// A new touch starts as not yet a scroll, and only the child under the finger shows as
    	// pressed.
    	list.interceptingTouch = false;
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			child.setPressed(isTouchInside(e, child));
		}
    	return list.stopFling(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Clears pressed states so a flung item is not left highlighted.
		for (int i = 0; i < list.getChildCount(); i++) { 
			View child = list.getChildAt(i);
			child.setPressed(false);
		}

    	return list.startFling(e1, e2, velocityX, velocityY);
    }

	@Override
	public void onLongPress(MotionEvent e) {
		// The first child hit gets the long-click, and a press between children reaches no
		// listener.
		if (list.itemLongClickListener != null) {

			int count = list.getChildCount();
			for (int i = 0; i < count; i++) { 
				View child = list.getChildAt(i);
				if (isTouchInside(e, child)) {
					list.itemLongClickListener.onItemLongClick(list, child, list.leftIndex + 1 + i,
							list.adapter.getItemId(i + (list.leftIndex + 1)));
					break; 
				}
			}
		}
	}
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// A drag clears pressed states and marks the touch as intercepted.
		for (int i = 0; i < list.getChildCount(); i++) { 
			View child = list.getChildAt(i);
			child.setPressed(false);
		}
    	
    	list.interceptingTouch = true;
    	
		// distanceX is the previous x minus the current x, so dragging left by 10 pixels adds 10
		// to scrollX.
		synchronized (list) {
			// set the new scroll position
			list.scrollX += (int)distanceX;
    		
			list.updateScroll();
		}
    	
		// Records the value left after updateScroll has run.
		list.lastScrollX = list.scrollX;
    	
    	return true;
    }    
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
    	boolean consumed = false;
		// Both listeners fire for the same hit child, and the tap counts as consumed if either
		// exists. A tap between children reaches neither.
		if (list.itemClickListener != null || list.itemSelectedListener != null) {

			int count = list.getChildCount();
			for (int i = 0; i < count; i++) { 
				View child = list.getChildAt(i);
				if (isTouchInside(e, child)) {
					if (list.itemClickListener != null) {
						list.itemClickListener.onItemClick(list, child, list.leftIndex + 1 + i,
								list.adapter.getItemId(list.leftIndex + 1 + i));
						consumed = true;
					}
					if (list.itemSelectedListener != null) {
						list.itemSelectedListener.onItemSelected(list, child, list.leftIndex + 1 + i,
								list.adapter.getItemId(list.leftIndex + 1 + i));
						consumed = true;
					}
					break; 
				}
			}
		}
		return consumed;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
		for (int i = 0; i < list.getChildCount(); i++) { 
			View child = list.getChildAt(i);
			child.setPressed(false);
		}
    	// Returns false so the tap is not consumed here; item callbacks run from
    	// onSingleTapConfirmed.
    	return false;
    }    

}
