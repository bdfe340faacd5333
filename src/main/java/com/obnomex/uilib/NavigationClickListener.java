package com.obnomex.uilib;

import android.view.View;

import com.obnomex.p4p.inappmsg.InappMessage;

/**
 * Moves the dialog one message back or forward; at either end a click does nothing.
 */
class NavigationClickListener implements View.OnClickListener {
	final InAppMessageDialog dialog;

	NavigationClickListener(InAppMessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		int next = dialog.currentIndex + (view == dialog.prevButton ? -1 : 1);
		if (dialog.isValidIndex(next)) {
			dialog.currentIndex = next;
			dialog.currentMessage = (InappMessage) dialog.messages.get(next);
			dialog.refresh();
		}
	}
}
