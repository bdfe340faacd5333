/*
 * Pauses auto scroll on touch: marks the user as touching, records the time and schedules
 * restartRunnable 6500 ms later on every event.
 */
package de.fennolia.android.cell;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
	final ScrollTeaserView owner;

	TouchListener(final ScrollTeaserView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.owner.userTouching = true;
		this.owner.lastScrollTime = System.currentTimeMillis();
		this.owner.handler.postDelayed(this.owner.restartRunnable, 6500L);
		// Returning false leaves the event to the pager, so swiping still works.
		return false;
	}
}
