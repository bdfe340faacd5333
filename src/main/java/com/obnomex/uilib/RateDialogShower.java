/*
 * Builds and shows the rating dialog when run; RatePrompter posts it to the UI thread. Its buttons
 * use the rate, later and never listeners, which call back into RatePrompter with this activity.
 */
package com.obnomex.uilib;

import android.app.Activity;
import android.app.AlertDialog;

import com.obnomex.resources.StringIds;

final class RateDialogShower implements Runnable {

			final Activity context;

			RateDialogShower(Activity context) {

				this.context = context;
			}

			@Override public void run() {

				AlertDialog.Builder adb= new AlertDialog.Builder(context);

				String title= context.getString(StringIds.ratePopupTitle), appName= context.getString(StringIds.app_name);
				// An empty title string leaves the dialog without a title; otherwise the title is
				// formatted with the app name as its argument.
				if(title.length() > 0)
					adb.setTitle(String.format(title, appName));
				adb.setMessage(StringIds.ratePopupMsg);
				adb.setPositiveButton(StringIds.ratePopupRate, new RateDialogRateListener(this));

				// The later button appears only when init was given a positive interval, since a
				// zero interval would not delay the prompt.
				if(RatePrompter.intervalMs > 0)
					adb.setNeutralButton(StringIds.ratePopupLater, new RateDialogLaterListener(this));

				adb.setNegativeButton(StringIds.ratePopupNever, new RateDialogNeverListener(this));

				// The dialog cannot be cancelled, so the user must pick one of the buttons.
				adb.setCancelable(false);

				adb.create().show();
			}
		}
