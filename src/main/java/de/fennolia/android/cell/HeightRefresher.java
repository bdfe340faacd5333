/*
 * Resizes the owner's view pager to full width and the height its callback reports when this runs,
 * then requests a new layout.
 */
package de.fennolia.android.cell;

import android.widget.LinearLayout;

class HeightRefresher implements Runnable {
	final ScrollTeaserView owner;
	
	HeightRefresher(final ScrollTeaserView owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		this.owner.viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, this.owner.callback.getHeight()));
		this.owner.viewPager.requestLayout();
	}
}
