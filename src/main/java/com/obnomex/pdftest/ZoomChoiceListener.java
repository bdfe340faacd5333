/*
 * Writes each toggle of the long-tap zoom dialog into the archive fragment: index 0 is the
 * portrait flag, index 1 the landscape flag.
 */
package com.obnomex.pdftest;

import android.content.DialogInterface;

class ZoomChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	
	final PdfTestArchivFragment fragment;
	
	ZoomChoiceListener(PdfTestArchivFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean checked) {
		switch (which) {
		case 0:
			fragment.portrait50zoom = checked;
			break;
		case 1:
			fragment.landscape50zoom = checked;
			break;
		}
	}
}
