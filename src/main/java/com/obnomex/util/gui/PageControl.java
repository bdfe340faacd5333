package com.obnomex.util.gui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Row of page indicators, one view per page from the listener. A tap on one goes to its page;
 * the current page's view is selected.
 */
public class PageControl implements View.OnClickListener {

	private final ViewGroup container;
	private final PageCtrlListener listener;

	public PageControl(ViewGroup container, PageCtrlListener listener, int count) {
		this.container = container;
		this.listener = listener;
		container.removeAllViews();
		for (int i = 0; i < count; i++) {
			View v = listener.createPageCtrlView(i);
			v.setTag(i);
			v.setOnClickListener(this);
			container.addView(v);
		}
		setPage(0, false);
	}

	/** Marks page idx as current; notify also moves the listener there. */
	public void setPage(int idx, boolean notify) {
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setSelected(i == idx);
		}
		if (notify) listener.goToPage(idx);
	}

	@Override
	public void onClick(View v) {
		setPage((Integer) v.getTag(), true);
	}
}
