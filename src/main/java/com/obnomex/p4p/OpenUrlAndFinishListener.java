/*
 * Dialog button handler that opens its URL in an external viewer and then finishes the activity. A
 * null or empty URL only finishes it.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlAndFinishListener implements DialogInterface.OnClickListener {

	final P4PActivity activity;
	final String url;

	OpenUrlAndFinishListener(P4PActivity v, String u) {
		activity = v;
		url = u;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (url != null && url.length() > 0) {
			final Intent myIntent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task, because the context here
			// is only used to launch it.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setData(Uri.parse(url));
			activity.startActivity(myIntent);
			activity.finish();
		} else if (url == null || url.length() == 0) {
			activity.finish();
		}
	}
}
