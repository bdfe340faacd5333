package com.obnomex.uilib;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;

/**
 * ListView with pull to refresh: pulling the top of the list down opens a header; released past
 * refreshHeaderHeight it stays open and the RefreshListener is told, until onRefreshComplete()
 * closes it again. RefreshHandler animates the header; its layout holds refreshable_list_text,
 * refreshable_list_arrow and refreshable_list_progress.
 */
public class RefreshableListView extends ListView {

	int refreshHeaderHeight;
	final Handler animHandler = new RefreshHandler(this);
	private final View header;
	private RefreshListener refreshListener;
	private float startY = -1;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(LayoutIds.uilib_refreshable_list_header, this, false);
		addHeaderView(header);
		refreshHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
	}

	/** Header text; the arrow shows while pulling, the progress while refreshing. */
	private void showState(int textId, boolean loading) {
		((TextView) header.findViewById(ViewIds.refreshable_list_text)).setText(textId);
		header.findViewById(ViewIds.refreshable_list_arrow).setVisibility(loading ? GONE : VISIBLE);
		header.findViewById(ViewIds.refreshable_list_progress).setVisibility(loading ? VISIBLE : GONE);
	}

	/** Closes the header after a refresh. */
	public void onRefreshComplete() {
		showState(StringIds.uiLibRefreshableListHeaderTxt, false);
		animHandler.sendMessage(animHandler.obtainMessage(1, header.getHeight(), 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && ev.getY() > startY) {
				int height = (int) (ev.getY() - startY) / 2;
				setHeaderHeight(height);
				showState(height >= refreshHeaderHeight ? StringIds.uiLibRefreshableListHeaderReleaseTxt
						: StringIds.uiLibRefreshableListHeaderTxt, false);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (startY >= 0) {
				startY = -1;
				boolean refresh = header.getHeight() >= refreshHeaderHeight && refreshListener != null;
				animHandler.sendMessage(animHandler.obtainMessage(refresh ? 0 : 1, header.getHeight(), 0));
				if (refresh) {
					showState(StringIds.uiLibRefreshableListHeaderLoadingTxt, true);
					refreshListener.onRefresh(this);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
