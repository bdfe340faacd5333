/*
 * A click listener that dismisses the dialog it holds; the dialog attaches it to its close button.
 */
package com.obnomex.uilib;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final InAppMessageDialog dialog;
	
	DismissClickListener(InAppMessageDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
