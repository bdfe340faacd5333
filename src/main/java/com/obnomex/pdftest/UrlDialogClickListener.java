/*
 * Handles the update dialog's button: with a non-empty URL it opens the link in a new task and
 * ends the activity without a transition; otherwise it hides the loading dialog and shows the
 * ForceUpdateCheck report.
 */
package com.obnomex.pdftest;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UrlDialogClickListener implements DialogInterface.OnClickListener {
	final PdfTestActivity activity;
	final String url;

	UrlDialogClickListener(PdfTestActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (url != null && url.length() > 0) {
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setData(Uri.parse(url));
			activity.startActivity(myIntent);
			activity.isHelloDialogFullScreen();
		} else if (url == null || url.length() == 0) {
			activity.hideLoadingDialog();
			activity.isInappDialogFullScreen();
		}
	}
}
