/*
 * Click handler for the preview dialog's no-thanks button. It calls onPreviewDeclined, which does
 * nothing unless overridden.
 */
package com.obnomex.pdf;

import android.content.DialogInterface;

class PreviewNoThanksListener implements DialogInterface.OnClickListener {

	final PdfReaderBaseActivity activity;

	PreviewNoThanksListener(PdfReaderBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.onPreviewDeclined();
	}

}
