/*
 * Moves the dialog fragment to the previous or next message when the matching button is clicked.
 * The index changes only after isValidIndex accepts the neighbour; the current message is then
 * replaced and redisplayed.
 */
package com.obnomex.uilib;

import android.view.View;

import com.obnomex.p4p.inappmsg.InappMessage;

class NavButtonClickListener implements View.OnClickListener {
	
	final InAppMessageDialogFragment f;
	
	NavButtonClickListener(InAppMessageDialogFragment f) {
		
		this.f= f;
	}
	
	@Override public void onClick(View view) {
		
		if(view == f.prevButton) {

			if(f.isValidIndex(f.currentIndex-1)) {

				// The pre-decrement moves the index before the lookup, so the field and the
				// message stay in step.
				f.currentMessage= (InappMessage) f.messages.get(--f.currentIndex);
				f.showCurrentMessage();
			}
		}
		else if(view == f.nextButton) {

			if(f.isValidIndex(f.currentIndex+1)) {

				f.currentMessage= (InappMessage) f.messages.get(++f.currentIndex);
				f.showCurrentMessage();
			}
		}
	}
}
