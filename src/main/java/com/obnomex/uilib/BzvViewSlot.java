/*
 * Mutable pair of a cached view and the item position it currently shows; the recycler changes
 * both when it reuses the slot.
 */
package com.obnomex.uilib;

import android.view.View;

class BzvViewSlot {
	
	final BZVQueCoverFlow owner;
	
	View view;
	int position;

		BzvViewSlot(BZVQueCoverFlow owner, View view, int position) {
			
			this.owner= owner;
			this.view = view;
			this.position = position;
		}
}
