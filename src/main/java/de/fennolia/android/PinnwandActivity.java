/*
 * Navigation tab whose stack starts with one PinnwandDialog. The dialog is created in onCreate and
 * pushed without animation on the first resume that finds the stack empty.
 */
package de.fennolia.android;

import android.os.Bundle;

public class PinnwandActivity extends NavigationActivity {
	private PinnwandDialog pinnwandController;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	pinnwandController = new PinnwandDialog(this);
    }

    @Override
	protected void onResume() {
		super.onResume();
		
		// A non-empty stack is left alone, so returning to the tab keeps whatever controllers were
		// pushed on top.
		if (onTapConfirmed().getViewControllers().size() == 0) {
    		onTapConfirmed().pushViewController(pinnwandController, false);
    	}
	}
}
