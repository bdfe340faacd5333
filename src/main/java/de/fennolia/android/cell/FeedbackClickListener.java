/*
 * Footer click handler that calls ABApp.sendFeedbackEmail with the footer's activity, read at
 * click time.
 */
package de.fennolia.android.cell;

import android.view.View;

import de.fennolia.android.ABApp;

class FeedbackClickListener implements View.OnClickListener {
	final FooterBar owner;

	FeedbackClickListener(final FooterBar owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ABApp.sendFeedbackEmail(this.owner.activity);
	}
}
