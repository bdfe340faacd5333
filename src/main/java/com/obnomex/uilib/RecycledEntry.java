package com.obnomex.uilib;

import android.view.View;

/**
 * A cached view of ViewRecycler and the position it shows (a CopyViewSlot).
 */
class RecycledEntry extends CopyViewSlot {

	RecycledEntry(CopyOfQueCoverFlow owner, View view, int position) {
		super(owner, view, position);
	}
}
