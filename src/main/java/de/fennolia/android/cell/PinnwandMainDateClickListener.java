/*
 * Reports a tap on the main date button to the header's listener, if any; the selected date is
 * left unchanged.
 */
package de.fennolia.android.cell;

import android.view.View;

class PinnwandMainDateClickListener implements View.OnClickListener {

	final PinnwandDateHeader header;
	
	PinnwandMainDateClickListener(PinnwandDateHeader header) {
		this.header = header;
	}
	
	@Override
    public void onClick(View v) {
        if (this.header.listener != null) {
        	this.header.listener.onMainDateClick();
        }
    }
}
