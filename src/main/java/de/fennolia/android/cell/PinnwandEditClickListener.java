/*
 * Forwards a tap on the date header's edit button to the header's listener, if one is set.
 */
package de.fennolia.android.cell;

import android.view.View;

class PinnwandEditClickListener implements View.OnClickListener {
	
	final PinnwandDateHeader header;
	
	PinnwandEditClickListener(PinnwandDateHeader header) {
		this.header = header;
	}
	
	@Override
    public void onClick(View v) {
        if (this.header.listener != null) {
        	this.header.listener.onEdit();
        }
    }
}
