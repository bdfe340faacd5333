/*
 * Moves the header's selection one date back, refreshes the buttons and notifies the listener.
 */
package de.fennolia.android.cell;

import android.view.View;

class PinnwandPrevDateClickListener implements View.OnClickListener {

	final PinnwandDateHeader header;
	
	PinnwandPrevDateClickListener(PinnwandDateHeader header) {
		this.header = header;
	}
	
	@Override
    public void onClick(View v) {
		// Above index 0, the selection moves one back. At index 0, or when the selected date is
		// not in the list (indexOf -1), the selection becomes null and the listener receives null.
		// With no selection, nothing happens.
		if (this.header.selectedDate != null && this.header.dates.indexOf(this.header.selectedDate) > 0) {
			this.header.selectedDate = this.header.dates.get(this.header.dates.indexOf(this.header.selectedDate) - 1);
			this.header.updateDateButtons();
			
			if (this.header.listener != null)
	        	this.header.listener.onDateChanged(this.header.selectedDate);
		} else if (this.header.selectedDate != null) {
			this.header.selectedDate = null;
			this.header.updateDateButtons();
			
			if (this.header.listener != null)
	        	this.header.listener.onDateChanged(this.header.selectedDate);
		}
    }
}
