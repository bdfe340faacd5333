/*
 * Backing out of the loading dialog ends the activity through isHelloDialogFullScreen, which
 * finishes without a transition.
 */
package com.obnomex.pdftest;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final PdfTestActivity activity;

	ProgressCancelListener(PdfTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.isHelloDialogFullScreen();
	}
}
