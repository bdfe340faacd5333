/*
 * Ends the archive fragment's host activity when the network error dialog's Ok button is pressed.
 */
package com.obnomex.pdftest;

import android.content.DialogInterface;

class NetworkErrorOkListener implements DialogInterface.OnClickListener {
	
	final PdfTestArchivFragment fragment;
	
	NetworkErrorOkListener(PdfTestArchivFragment actvt) {
		
		fragment = actvt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.getActivity().finish();
		
	}
}
