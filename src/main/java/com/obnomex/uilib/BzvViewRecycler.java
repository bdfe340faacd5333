/*
 * Keeps a bounded set of rendered views for the owner's cover flow, each tied to the item position
 * it shows. obtainView returns a cached view when one matches, creates a new one while the list is
 * below capacity, and otherwise rebinds the slot farthest from the latest index. Every view it
 * produces is measured with the owner's width and height specs, laid out to the container's bounds
 * and given a high-quality drawing cache before it is returned.
 */
package com.obnomex.uilib;

import android.view.View;

import java.util.LinkedList;

class BzvViewRecycler{

	final BZVQueCoverFlow owner;
		protected LinkedList<BzvViewSlot> slots;
		protected int capacity;

		BzvViewRecycler(BZVQueCoverFlow owner, int capacity) {

			this.owner= owner;
			slots = new LinkedList< BzvViewSlot>();
			this.capacity = capacity;
		}

		/**
		 * latestIndex is the target item and currentIndex the item wanted; isTarget is passed to
		 * getView as their equality. The method is synchronized, so the slot list is never scanned
		 * and changed by two callers at once.
		 */
		public synchronized View obtainView(int latestIndex, int currentIndex) {
			
			// A cached view is returned as is, without calling getView again, even if latestIndex
			// has changed since it was built.
			for(BzvViewSlot slot:this.slots)
				if(slot.position == currentIndex)
					return slot.view;

			View retModel;
			if(this.slots.size() < this.capacity){
				retModel= owner.controller.getView(currentIndex, owner.orientation, latestIndex == currentIndex, null, owner.container);
				retModel.measure(owner.widthSpec, owner.heightSpec);
				retModel.layout(owner.container.getLeft(), owner.container.getTop(), owner.container.getRight(), owner.container.getBottom());

				retModel.setDrawingCacheBackgroundColor(0);
				retModel.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				retModel.buildDrawingCache();

				BzvViewSlot slot= new BzvViewSlot(owner, retModel, currentIndex);
				this.slots.add(slot);
			}
			else{
				//find the slot with position from latest most distant
				BzvViewSlot lSlot= null;
				// Example: slots at 2, 5 and 9 with latestIndex 4 give distances 2, 1 and 5, so
				// the slot at 9 is reused; on a tie the earlier slot wins because the comparison
				// is strict.
				for(BzvViewSlot slot:this.slots){

					if(lSlot == null)
						lSlot= slot;
					else{
						if(Math.abs(slot.position - latestIndex) > Math.abs(lSlot.position - latestIndex))
							lSlot= slot;
					}
				}

				// lSlot is null only when the list is empty, which can happen here only if
				// capacity is zero or less; null is then returned.
				if(lSlot != null){
					lSlot.view.destroyDrawingCache();

					// The evicted view goes in as convertView so the adapter can rebind it, and
					// whatever view comes back replaces it in the slot.
					retModel= owner.controller.getView(currentIndex, owner.orientation, latestIndex == currentIndex, lSlot.view, owner.container);
					lSlot.view= retModel;
					retModel.measure(owner.widthSpec, owner.heightSpec);
					retModel.layout(owner.container.getLeft(), owner.container.getTop(), owner.container.getRight(), owner.container.getBottom());

					retModel.setDrawingCacheBackgroundColor(0);
					retModel.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					retModel.buildDrawingCache();
					
					// The position is updated last so later lookups match the new item.
					lSlot.position= currentIndex;
				}
				else
					retModel= null;
			}
			
			return retModel;
		}
	}
