/*
 * UI-thread step of loadHtml: sets the parsed text, then hides the progress bar.
 */
package de.fennolia.android.cell;

import android.text.Spanned;
import android.view.View;

class TextUpdater implements Runnable {
	final HtmlLoader owner;
	final Spanned spanned;
	
	TextUpdater(final HtmlLoader owner, final Spanned spanned) {
		this.owner = owner;
		this.spanned = spanned;
	}
	
	@Override
	public void run() {
		this.owner.owner.textView.setText(this.spanned);
		this.owner.owner.progressBar.setVisibility(View.GONE);
	}
}
