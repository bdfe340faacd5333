/*
 * Footer click handler that opens ImpressumActivity, with the footer's activity as both Intent
 * context and starter.
 */
package de.fennolia.android.cell;

import android.content.Intent;
import android.view.View;

import de.fennolia.android.ImpressumActivity;

class ImpressumClickListener implements View.OnClickListener {
	final FooterBar owner;

	ImpressumClickListener(final FooterBar owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.owner.activity, ImpressumActivity.class);
		this.owner.activity.startActivity(intent);
	}
}
