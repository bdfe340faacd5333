/*
 * Caches at most capacity rendered views for CopyOfQueCoverFlow, keyed by adapter position.
 * getView returns a cached view unchanged, builds a new one while there is room, and otherwise
 * rebinds the entry farthest from the center. New and rebound views are measured with the flow's
 * item specs, laid out to the container bounds and given a high-quality drawing cache.
 */
package com.obnomex.uilib;

import android.view.View;

import java.util.LinkedList;

class ViewRecycler {

	protected LinkedList<RecycledEntry> views;
	protected int capacity;
	final CopyOfQueCoverFlow coverFlow;
	
	ViewRecycler(CopyOfQueCoverFlow abstractCoverFlow,int maxViewCapacity) {
		this.coverFlow = abstractCoverFlow;
		this.views = new LinkedList<RecycledEntry>();
		this.capacity = maxViewCapacity;
	}
	
	public View getView(int center,int position) {
		View view1;
		
		// A hit is returned as is, so its center flag stays as it was when the view was built.
		for (RecycledEntry v : views) {
			if (v.position == position) {
				return v.view;
			}
		}
		
		if (views.size() < capacity) {
			view1 = coverFlow.controller.getView(
					position,
					coverFlow.orientation,center == position,null,coverFlow.container);
			view1.measure(coverFlow.itemWidthSpec,coverFlow.itemHeightSpec);
			view1.layout(coverFlow.container.getLeft(),coverFlow.container.getTop(),coverFlow.container.getRight(),coverFlow.container.getBottom());
			view1.setDrawingCacheBackgroundColor(0);
			view1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			view1.buildDrawingCache();
			RecycledEntry entry = new RecycledEntry(coverFlow, view1, position);
			views.add(entry);
		} else {
			// reuse the cached view that is furthest away from the center
			RecycledEntry furthest = null;
			// Strict > keeps the first of equally far entries. With center 5 and cached positions
			// 2, 6 and 9, position 9 is rebound.
			for (RecycledEntry v : views) {
				if (furthest == null || (Math.abs(v.position - center) > Math.abs(furthest.position - center))) {
					furthest = v;
				} 
			}
			View v = furthest.view;
			
			// Passing the old view lets the controller reuse it for the new position; the entry
			// then takes whatever view comes back.
			view1 = coverFlow.controller.getView(position, 
					coverFlow.orientation,
					center == position,furthest.view,coverFlow.container);
			
			furthest.view = view1;
			view1.measure(coverFlow.itemWidthSpec,coverFlow.itemHeightSpec);
			view1.layout(coverFlow.container.getLeft(),coverFlow.container.getTop(),coverFlow.container.getRight(),coverFlow.container.getBottom());								
			view1.setDrawingCacheBackgroundColor(0);
			view1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			view1.buildDrawingCache();
			
			furthest.position = position;		
		}
		
		return view1;
	}
}
