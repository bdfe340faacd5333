/*
 * Hands a batch of in-app messages to a dialog fragment shown over the app's current activity,
 * together with the configured dialog layout.
 */
package com.obnomex.p4p.inappmsg;

import android.os.Bundle;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.P4PActivity;
import com.obnomex.uilib.InAppMessageDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

/** Shows messages (coupons) at once in the current activity. */
public class InappMessageHandler {
	public void process(InappMessage[] messages) {
		P4PActivity activity = App.getInstance().getActivity();
		// Without a foreground activity, or with an empty array, nothing is shown and the messages
		// are dropped rather than kept for later.
		if (activity == null || messages.length == 0) return;
		InAppMessageDialogFragment f = new InAppMessageDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialogLayoutResId", AppConfig.inAppDialogLayout);
		// The fragment receives the messages as a parcelable list, which relies on InappMessage's
		// Parcel form.
		args.putParcelableArrayList("pendingMessages", new ArrayList<InappMessage>(Arrays.asList(messages)));
		f.setArguments(args);
		f.show(activity.getSupportFragmentManager(), "");
	}
}
