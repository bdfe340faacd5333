/*
 * Ends the archive fragment's host activity when the app-loading error dialog's button is pressed,
 * whatever button index arrives.
 */
package com.obnomex.pdftest;

import android.content.DialogInterface;

class AppLoadingOkListener implements DialogInterface.OnClickListener {
	
	final PdfTestArchivFragment fragment;
	
	AppLoadingOkListener(PdfTestArchivFragment actvt) {
		
		fragment = actvt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.getActivity().finish();
		
	}
}
