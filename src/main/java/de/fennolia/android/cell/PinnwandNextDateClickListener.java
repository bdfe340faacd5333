/*
 * Moves the header's selection one date forward, refreshes the buttons and notifies the listener
 * with the new date.
 */
package de.fennolia.android.cell;

import android.view.View;

class PinnwandNextDateClickListener implements View.OnClickListener {

	final PinnwandDateHeader header;
	
	PinnwandNextDateClickListener(PinnwandDateHeader header) {
		this.header = header;
	}
	
	@Override
    public void onClick(View v) {
		// From no selection, the first date is chosen. Otherwise the selection moves to the next
		// index; for example, index 1 of 3 becomes 2. At the last date, nothing changes and
		// nothing is reported.
		if (this.header.selectedDate == null && this.header.dates.size() > 0) {
			this.header.selectedDate = this.header.dates.get(0);
			this.header.updateDateButtons();
			
			if (this.header.listener != null)
	        	this.header.listener.onDateChanged(this.header.selectedDate);
		} else if (this.header.selectedDate != null && this.header.dates.indexOf(this.header.selectedDate) < this.header.dates.size() - 1) {
			this.header.selectedDate = this.header.dates.get(this.header.dates.indexOf(this.header.selectedDate) + 1);
			this.header.updateDateButtons();
			
			if (this.header.listener != null)
	        	this.header.listener.onDateChanged(this.header.selectedDate);
		}
    }
}
