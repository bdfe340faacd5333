/*
 * Click handler for the preview dialog's buy button. Each click calls finishAfterBuy, which by
 * default finishes the activity.
 */
package com.obnomex.pdf;

import android.content.DialogInterface;

class PreviewBuyListener implements DialogInterface.OnClickListener {

	final PdfReaderBaseActivity activity;

	PreviewBuyListener(PdfReaderBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.finishAfterBuy();
	}

}
