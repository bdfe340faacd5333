/*
 * Opens the issue picked by a long tap from page 0 without animation, passing the zoom flags the
 * choice dialog left in the fragment.
 */
package com.obnomex.pdftest;

import android.content.DialogInterface;

class ApplyZoomClickListener implements DialogInterface.OnClickListener {

	final PdfTestArchivFragment fragment;

	ApplyZoomClickListener(PdfTestArchivFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((PdfTestActivity)fragment.getActivity()).openPdf(fragment.selectedDocument, 0, false, fragment.portrait50zoom, fragment.landscape50zoom);
	}
}
