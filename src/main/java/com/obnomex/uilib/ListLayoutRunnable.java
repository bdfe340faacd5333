/*
 * A Runnable whose only action is the list's updateScroll call.
 */
package com.obnomex.uilib;

class ListLayoutRunnable implements Runnable {
	final HorizontalListView list;
	
	ListLayoutRunnable(HorizontalListView list) {
		this.list = list;
	}
	
	public void run() {
		list.updateScroll();
	}
}
