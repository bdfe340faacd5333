/*
 * Base of teaser pages in the pager. Both listeners may be null, and subclasses check before use.
 * getView gives the page root and recycle unbinds it.
 */
package de.fennolia.android.cell;

import android.view.View;

import de.fennolia.android.gui.ThumbMoveListener;

public abstract class TeaserHolder {
	protected ThumbMoveListener listener;
	protected ItemSelectListener callback;

	public TeaserHolder(final ThumbMoveListener listener, final ItemSelectListener callback) {
		this.listener = listener;
		this.callback = callback;
	}

	public abstract View getView();
	public abstract void recycle();
}
