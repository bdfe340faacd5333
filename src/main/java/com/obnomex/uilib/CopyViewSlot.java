/*
 * Mutable pair of a view and the item position it currently shows, tied to its owning cover flow.
 */
package com.obnomex.uilib;

import android.view.View;

class CopyViewSlot {

	final CopyOfQueCoverFlow owner;

	View view;
	int position;

		CopyViewSlot(CopyOfQueCoverFlow owner, View view, int position) {
			
			this.owner= owner;
			this.view = view;
			this.position = position;
		}
}
