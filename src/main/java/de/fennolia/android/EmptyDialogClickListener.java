/*
 * A dialog click listener that does nothing, for buttons that need no action of their own.
 */
package de.fennolia.android;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements
		DialogInterface.OnClickListener {
	EmptyDialogClickListener() {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// nothing to do.
	}
}
