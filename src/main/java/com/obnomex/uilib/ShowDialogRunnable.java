/*
 * A Runnable, posted to the UI thread, that shows the InputDialog's AlertDialog.
 */
package com.obnomex.uilib;

class ShowDialogRunnable implements Runnable {
	final InputDialog dialog;
	
	ShowDialogRunnable(InputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.dialog.show();			
	}
}
