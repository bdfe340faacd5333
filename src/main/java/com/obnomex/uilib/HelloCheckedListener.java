/*
 * When the hello radio button becomes checked, makes the hello WebView the only visible pane.
 * Unchecking does nothing, because the newly checked button's own listener sets visibility.
 */
package com.obnomex.uilib;

import android.view.View;
import android.widget.CompoundButton;

class HelloCheckedListener implements  CompoundButton.OnCheckedChangeListener {
	final InAppMessageDialog dialog;
	
	HelloCheckedListener(InAppMessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    	if(isChecked) {
            dialog.helloWebView.setVisibility(View.VISIBLE);
            dialog.updateWebView.setVisibility(View.INVISIBLE);
            dialog.eolWebView.setVisibility(View.INVISIBLE);
    	}
	}

}
