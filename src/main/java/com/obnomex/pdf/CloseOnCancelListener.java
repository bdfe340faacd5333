/*
 * When the dialog it is attached to is cancelled, closes the HTML5 activity with
 * closeActivity(null), reaching it through the given PdfHtml5ViewClient.
 */
package com.obnomex.pdf;

import android.content.DialogInterface;

class CloseOnCancelListener implements DialogInterface.OnCancelListener {
	final PdfHtml5ViewClient runnable;
	
	CloseOnCancelListener(final PdfHtml5ViewClient runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		runnable.activity.closeActivity(null);
	}	
}
