/*
 * Handler for the later button: it dismisses the dialog and has RatePrompter push the next allowed
 * prompt time forward by the interval.
 */
package com.obnomex.uilib;

import android.content.DialogInterface;

class RateDialogLaterListener implements DialogInterface.OnClickListener {

			final RateDialogShower owner;

			RateDialogLaterListener(RateDialogShower owner) {

				this.owner = owner;
			}

			@Override public void onClick(DialogInterface di, int which) {

				di.dismiss();

				RatePrompter.postponePrompt(owner.context);
			}
		}
