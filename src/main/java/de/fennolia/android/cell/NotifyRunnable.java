/*
 * Reports deselection of the owner to its listener, reading the listener when run and skipping a
 * null one.
 */
package de.fennolia.android.cell;

class NotifyRunnable implements Runnable {
	final StickyAdView owner;

	NotifyRunnable(final StickyAdView owner) {
		this.owner = owner;
	}

	public void run() {
		if (this.owner.listener != null)
			this.owner.listener.onItemDeselected(this.owner);
	}
}
