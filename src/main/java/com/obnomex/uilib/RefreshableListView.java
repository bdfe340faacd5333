/*
 * ListView whose first header row can be resized to show or hide a refresh area. The header starts
 * collapsed at height 0, and refreshHeaderHeight holds its full size in pixels.
 */
package com.obnomex.uilib;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obnomex.resources.LayoutIds;

/**
 * ListView with a pull-to-refresh header (layout uilib_refreshable_list_header) that RefreshHandler
 * animates between refreshHeaderHeight and 0.
 */
public class RefreshableListView extends ListView {

	int refreshHeaderHeight;
	final Handler animHandler = new RefreshHandler(this);
	private final View header;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating against this list without attaching gives the header list layout params, which
		// setHeaderHeight needs to be non-null.
		header = LayoutInflater.from(context).inflate(LayoutIds.uilib_refreshable_list_header, this, false);
		addHeaderView(header);
		// 60 dp in pixels, e.g. 120 at density 2.
		refreshHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
	}

	void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
	}
}
