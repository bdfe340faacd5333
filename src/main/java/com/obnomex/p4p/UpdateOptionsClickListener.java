/*
 * Handles the issue update dialog's item choice by updating or opening the activity's pendingIssue
 * with pendingData. It goes through currentFragment when one is set and through the activity
 * otherwise. Indices other than 0 and 1 are ignored.
 */
package com.obnomex.p4p;

import android.content.DialogInterface;
import android.widget.Toast;

import com.obnomex.resources.StringIds;

class UpdateOptionsClickListener implements DialogInterface.OnClickListener {

	final P4PActivity activity;

	UpdateOptionsClickListener(P4PActivity a) {
		activity = a;
	}

	//Option 0 updates the pending issue, option 1 opens it
	@Override
	public void onClick(DialogInterface dialog, int n) {
		switch (n) {
			case 0: //Update one
				// Updating requires network. Without it only a toast appears, and currentFragment
				// stays set for the next choice.
				if (UserSession.checkNetwork()) {
					if (activity.currentFragment == null) {
						activity.handleIssueUpdate(activity.pendingIssue, activity.pendingData);
					} else {
						activity.currentFragment.handleIssueUpdate(activity.pendingIssue, activity.pendingData);
						// Cleared after use so that a later choice goes to the activity unless a
						// fragment is set again.
						activity.currentFragment = null;
					}
				} else {
					Toast.makeText(activity.getBaseContext(), StringIds.networkErrorTryAgain,
						Toast.LENGTH_LONG).show();
				}
				break;
			case 1: //Open one

				// Opening needs no network check and follows the same fragment-first routing.
				if (activity.currentFragment == null) {
					activity.openIssueDefault(activity.pendingIssue, activity.pendingData);
				} else {
					activity.currentFragment.openIssueDefault(activity.pendingIssue, activity.pendingData);
					activity.currentFragment = null;
				}
				break;
			default:
				break;
		}
	}
}
