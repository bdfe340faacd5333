/*
 * Mutable pair of a cached view and the item position it shows; the recycler updates both on
 * reuse.
 */
package com.obnomex.uilib;

import android.view.View;

class MolViewSlot {
	
	final MOLQueCoverFlow owner;
	
	View view;
	int position;

	MolViewSlot(MOLQueCoverFlow owner, View view, int position) {
			this.owner= owner;
			this.view = view;
			this.position = position;
	}
}
