/*
 * Handler for the never button: it dismisses the dialog and marks the current version code as
 * consumed, which stops further prompts for that version.
 */
package com.obnomex.uilib;

import android.content.DialogInterface;

class RateDialogNeverListener implements DialogInterface.OnClickListener {

			final RateDialogShower owner;

			RateDialogNeverListener(RateDialogShower owner) {

				this.owner = owner;
			}

			@Override public void onClick(DialogInterface di, int which) {

				di.dismiss();

				RatePrompter.declineRating(owner.context);
			}
		}
