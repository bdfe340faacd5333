/*
 * Keeps a bounded set of rendered views for the owner's cover flow, each tied to the position it
 * shows. obtainView first looks for a slot with the wanted position, then creates a view while
 * below capacity, and otherwise rebinds the slot whose position is farthest from the latest index.
 * Each produced view is measured with the owner's specs, laid out to the container's bounds and
 * has its drawing cache built before it is returned.
 */
package com.obnomex.uilib;

import android.view.View;

import java.util.LinkedList;

class MolViewRecycler{

	final MOLQueCoverFlow owner;
		protected LinkedList<MolViewSlot> slots;
		protected int capacity;

		MolViewRecycler(MOLQueCoverFlow owner, int capacity) {

			this.owner= owner;
			slots = new LinkedList< MolViewSlot>();
			this.capacity = capacity;
		}

		/**
		 * Synchronized so the slot list is not scanned and changed by two callers at once;
		 * isTarget is passed to getView as latestIndex == currentIndex.
		 */
		public synchronized View obtainView(int latestIndex, int currentIndex) {
			
			// A hit returns the stored view without calling getView, even if latestIndex has moved
			// since it was built.
			for(MolViewSlot slot: slots)
				if(slot.position == currentIndex)
					return slot.view;

			View retModel;
			if(slots.size() < capacity){
				retModel= owner.controller.getView(currentIndex, owner.orientation, latestIndex == currentIndex, null, owner.container);
				retModel.measure(owner.widthSpec, owner.heightSpec);
				retModel.layout(owner.container.getLeft(), owner.container.getTop(), owner.container.getRight(), owner.container.getBottom());

				retModel.setDrawingCacheBackgroundColor(0);
				retModel.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				retModel.buildDrawingCache();

				MolViewSlot slot= new MolViewSlot(owner, retModel, currentIndex);
				slots.add(slot);
			}
			else{
				//find the slot with position from latest most distant
				MolViewSlot lSlot= null;
				// Example: slots at 3, 6 and 10 with latestIndex 5 give distances 2, 1 and 5, so
				// the slot at 10 is reused; the strict comparison keeps the earlier slot on a tie.
				for(MolViewSlot slot: slots){

					if(lSlot == null)
						lSlot= slot;
					else{
						if(Math.abs(slot.position - latestIndex) > Math.abs(lSlot.position - latestIndex))
							lSlot= slot;
					}
				}

				// lSlot stays null only for an empty list, which here means capacity is zero or
				// less; null is returned then.
				if(lSlot != null){
					lSlot.view.destroyDrawingCache();

					// The evicted view is passed as convertView, and the view getView returns
					// replaces it in the slot.
					retModel= owner.controller.getView(currentIndex, owner.orientation, latestIndex == currentIndex, lSlot.view, owner.container);
					lSlot.view= retModel;
					retModel.measure(owner.widthSpec, owner.heightSpec);
					retModel.layout(owner.container.getLeft(), owner.container.getTop(), owner.container.getRight(), owner.container.getBottom());

					retModel.setDrawingCacheBackgroundColor(0);
					retModel.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					retModel.buildDrawingCache();
					
					lSlot.position= currentIndex;
				}
				else
					retModel= null;
			}
			
			return retModel;
		}
	}
