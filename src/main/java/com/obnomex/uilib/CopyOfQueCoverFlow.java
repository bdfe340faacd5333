package com.obnomex.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * BZVQueCoverFlow driven by the older CopyCoverFlowAdapter, whose slot count is the number of
 * visible items.
 */
public class CopyOfQueCoverFlow extends BZVQueCoverFlow {

	protected CopyCoverFlowAdapter controller;
	protected CopyScreenOrientation orientation;
	protected int itemWidthSpec, itemHeightSpec;

	public CopyOfQueCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		itemWidthSpec = widthSpec;
		itemHeightSpec = heightSpec;
	}

	public void setController(final CopyCoverFlowAdapter adapter) {
		controller = adapter;
		super.setController(new BzvCoverFlowAdapter() {
			@Override
			public View getView(int position, BzvScreenOrientation o, boolean isTarget, View convertView, ViewGroup parent) {
				orientation = CopyScreenOrientation.valueOf(o.name());
				return adapter.getView(position, orientation, isTarget, convertView, parent);
			}

			@Override
			public int adjustInt(BzvCoverFlowOption option, int current) {
				return option == BzvCoverFlowOption.INT_MAX_VISIBLE_ITEMS_COUNT ? adapter.getSlotCount() : current;
			}

			@Override
			public int getCount() {
				return adapter.getCount();
			}
		});
	}
}
