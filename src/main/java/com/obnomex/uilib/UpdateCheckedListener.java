/*
 * When the update radio button becomes checked, makes the update WebView the only visible pane.
 * Unchecking does nothing, because the newly checked button's own listener sets visibility.
 */
package com.obnomex.uilib;

import android.view.View;
import android.widget.CompoundButton;

class UpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final InAppMessageDialog dialog;
	
	UpdateCheckedListener(InAppMessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    	if(isChecked) {
            dialog.updateWebView.setVisibility(View.VISIBLE);
            dialog.helloWebView.setVisibility(View.INVISIBLE);
            dialog.eolWebView.setVisibility(View.INVISIBLE);
    	}
	}

}
