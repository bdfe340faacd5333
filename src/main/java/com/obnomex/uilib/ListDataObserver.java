/*
 * Keeps a HorizontalListView in step with its adapter: a change flags a scroll restore, an
 * invalidation reloads, and both then redraw and relayout.
 */
package com.obnomex.uilib;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver {
	final HorizontalListView list;
	
	ListDataObserver(HorizontalListView list) {
		this.list = list;
	}
	
	public void onChanged() {
	synchronized (list) {
		list.restoreScroll = true;
	}
	list.invalidate();
	list.requestLayout();
	
	}

	public void onInvalidated() {
	list.reload();
	list.invalidate();
	list.requestLayout();
	
	}
}
