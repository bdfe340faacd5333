/*
 * Handles the done button by applying the month chosen in the selector list, which closes the
 * selector and shows that month's first page.
 */
package de.fennolia.android;

import android.view.View;

class PinnwandDateDoneListener implements View.OnClickListener {
	
	final PinnwandDateDialog owner;
	
	PinnwandDateDoneListener(PinnwandDateDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		owner.adapter.onDateChanged(owner.dateAdapter.getSelectedDate());
		owner.adapter.notifyDataSetChanged();
	}
}
