/*
 * Click listener that closes the gallery screen by finishing its activity.
 */
package de.fennolia.android;

import android.view.View;

class GalleryCloseListener implements View.OnClickListener {
	final GalleryActivity activity;
	GalleryCloseListener(final GalleryActivity activity) {
		this.activity = activity;
	}
	@Override public void onClick(final View v) {
		activity.finish();
	}
}
