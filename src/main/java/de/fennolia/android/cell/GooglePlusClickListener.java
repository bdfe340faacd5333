/*
 * Footer click handler that calls ABApp.shareOnGooglePlus with the footer's activity, read at
 * click time.
 */
package de.fennolia.android.cell;

import android.view.View;

import de.fennolia.android.ABApp;

class GooglePlusClickListener implements View.OnClickListener {
	final FooterBar owner;

	GooglePlusClickListener(final FooterBar owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ABApp.shareOnGooglePlus(this.owner.activity);
	}
}
