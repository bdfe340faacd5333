/*
 * Resumes auto scrolling once the user has been idle long enough.
 */
package de.fennolia.android.cell;

class IdleCheck implements Runnable {
	final ScrollTeaserView owner;

	IdleCheck(final ScrollTeaserView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A touch at t=10000 and a check at t=16500 give 6500 ≥ 6000, so pending restarts are
		// removed and auto scroll is queued 2500 ms later.
		if (System.currentTimeMillis() - this.owner.lastScrollTime >= 6000L) {
			this.owner.userTouching = false;
			this.owner.handler.removeCallbacks(this.owner.restartRunnable);
			this.owner.handler.postDelayed(this.owner.autoScrollRunnable, 2500L);
		}
	}
}
