/*
 * When any dialog button is clicked, closes the HTML5 activity through the given
 * PdfHtml5ViewClient; which button it was is ignored.
 */
package com.obnomex.pdf;

import android.content.DialogInterface;

class CloseOnClickListener implements DialogInterface.OnClickListener {
	final PdfHtml5ViewClient runnable;
	CloseOnClickListener(final PdfHtml5ViewClient runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		runnable.activity.closeActivity(null);
	}		
}
