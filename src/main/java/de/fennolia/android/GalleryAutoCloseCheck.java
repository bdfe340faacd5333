/*
 * On the UI thread, hides the gallery controls if they are still visible and more than 30000 ms
 * have passed since the activity's last recorded interaction.
 */
package de.fennolia.android;

class GalleryAutoCloseCheck implements Runnable {
	final GalleryAutoCloseTimer task;
	GalleryAutoCloseCheck(final GalleryAutoCloseTimer task) {
		this.task = task;
	}
	@Override public void run() {
		if (task.activity.controlsVisible && System.currentTimeMillis() - task.activity.lastInteractionTime > 30000L) {
			task.activity.setControlsVisible(false);
		}
	}
}
