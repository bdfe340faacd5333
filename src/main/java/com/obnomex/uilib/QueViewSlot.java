/*
 * Mutable pair of a cached view and the item position it shows; the recycler changes both when it
 * reuses the slot.
 */
package com.obnomex.uilib;

import android.view.View;

class QueViewSlot {
	
	final QueCoverFlow owner;
	
	View view;
	int position;

		QueViewSlot(QueCoverFlow owner, View view, int position) {
			
			this.owner= owner;
			this.view = view;
			this.position = position;
		}
}
