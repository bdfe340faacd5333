/*
 * Ends the archive fragment's host activity when the network error dialog is cancelled instead of
 * confirmed.
 */
package com.obnomex.pdftest;

import android.content.DialogInterface;

class NetworkErrorCancelListener implements DialogInterface.OnCancelListener {
	
	final PdfTestArchivFragment fragment;
	
	NetworkErrorCancelListener(PdfTestArchivFragment actvt) {
		fragment = actvt;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.getActivity().finish();
		
	}
}
