/*
 * Handler for the rate button: it dismisses the dialog and opens the store page; consumption is
 * recorded only if that activity starts.
 */
package com.obnomex.uilib;

import android.content.DialogInterface;

class RateDialogRateListener implements DialogInterface.OnClickListener {

			final RateDialogShower owner;

			RateDialogRateListener(RateDialogShower owner) {

				this.owner = owner;
			}

			@Override public void onClick(DialogInterface di, int which) {

				di.dismiss();

				RatePrompter.openStore(owner.context);
			}
		}
