/*
 * Resizes the owner's view pager to full width and a height fixed when this runnable was built.
 * HeightRefresher instead asks the callback at run time.
 */
package de.fennolia.android.cell;

import android.widget.LinearLayout;

class HeightUpdater implements Runnable {
	final ScrollTeaserView owner;
	final int height;
	
	HeightUpdater(final ScrollTeaserView owner, final int height) {
		this.owner = owner;
		this.height = height;
	}
	
	@Override
	public void run() {
		this.owner.viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, this.height));
		this.owner.viewPager.requestLayout();
	}
}
