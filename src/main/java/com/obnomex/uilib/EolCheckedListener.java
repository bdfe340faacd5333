/*
 * Switches the in-app message dialog to its eol web view when the button is checked, hiding the
 * hello and update views.
 */
package com.obnomex.uilib;

import android.view.View;
import android.widget.CompoundButton;

/**
 * When checked, shows only the eol page (see HelloCheckedListener).
 */
class EolCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final InAppMessageDialog dialog;

	EolCheckedListener(InAppMessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Unchecking changes no visibility here.
		if (isChecked) {
			dialog.helloWebView.setVisibility(View.INVISIBLE);
			dialog.updateWebView.setVisibility(View.INVISIBLE);
			dialog.eolWebView.setVisibility(View.VISIBLE);
		}
	}
}
