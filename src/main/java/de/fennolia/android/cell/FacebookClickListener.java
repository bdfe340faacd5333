/*
 * Footer click handler that calls ABApp.reloadContent with the footer's activity, read at click
 * time.
 */
package de.fennolia.android.cell;

import android.view.View;

import de.fennolia.android.ABApp;

class FacebookClickListener implements View.OnClickListener {
	final FooterBar owner;

	FacebookClickListener(final FooterBar owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ABApp.reloadContent(this.owner.activity);
	}
}
