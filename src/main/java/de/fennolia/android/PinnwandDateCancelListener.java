/*
 * Handles the cancel button by hiding the dialog's month selector and redrawing the list, leaving
 * the shown month unchanged.
 */
package de.fennolia.android;

import android.view.View;

class PinnwandDateCancelListener implements View.OnClickListener {
	
	final PinnwandDateDialog owner;
	
	PinnwandDateCancelListener(PinnwandDateDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.adapter.setSelectionMode(false);
		owner.adapter.notifyDataSetChanged();
	}
}
