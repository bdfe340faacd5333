/*
 * Scroller with accelerate-decelerate easing that runs each scroll started with an explicit
 * duration for twice as long, keeping the pager it was made for.
 */
package de.fennolia.android.gui;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

class SlowScroller extends Scroller {

	final TeaserViewPager pager;
	
	public SlowScroller(TeaserViewPager pager, Context context) {
		super(context, new AccelerateDecelerateInterpolator());
		this.pager = pager;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Example: a requested 250 ms scroll runs for 500 ms.
		super.startScroll(startX, startY, dx, dy, duration * 2);
	}
}
