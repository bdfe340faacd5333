/*
 * Footer click handler that calls ABApp.shareOnTwitter with the footer's activity, read at click
 * time.
 */
package de.fennolia.android.cell;

import android.view.View;

import de.fennolia.android.ABApp;

class TwitterClickListener implements View.OnClickListener {
	final FooterBar owner;

	TwitterClickListener(final FooterBar owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ABApp.shareOnTwitter(this.owner.activity);
	}
}
