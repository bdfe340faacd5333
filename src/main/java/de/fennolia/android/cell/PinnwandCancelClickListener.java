/*
 * Forwards a tap on the date header's cancel button to the header's listener, doing nothing when
 * no listener is set.
 */
package de.fennolia.android.cell;

import android.view.View;

class PinnwandCancelClickListener implements View.OnClickListener {
	
	final PinnwandDateHeader header;
	
	PinnwandCancelClickListener(PinnwandDateHeader header) {
		this.header = header;
	}

	@Override
    public void onClick(View v) {
        if (this.header.listener != null) {
        	this.header.listener.onCancel();
        }
    }
}
