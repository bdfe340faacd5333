/*
 * Ends the host activity of the given archive fragment when the app-loading error dialog is
 * cancelled instead of confirmed.
 */
package com.obnomex.pdftest;

import android.content.DialogInterface;

class AppLoadingCancelListener implements DialogInterface.OnCancelListener {
	
	final PdfTestArchivFragment fragment;
	
	AppLoadingCancelListener(PdfTestArchivFragment actvt) {
		fragment = actvt;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.getActivity().finish();
		
	}
}
