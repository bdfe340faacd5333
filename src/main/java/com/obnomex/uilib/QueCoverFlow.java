package com.obnomex.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * BZVQueCoverFlow driven by a QueCoverFlowAdapter: the same view under the Que* names.
 */
public class QueCoverFlow extends BZVQueCoverFlow {

	protected QueCoverFlowAdapter controller;
	protected QueScreenOrientation orientation;

	public QueCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(final QueCoverFlowAdapter adapter) {
		controller = adapter;
		adapter.owner = this;
		super.setController(new BzvCoverFlowAdapter() {
			@Override
			public View getView(int position, BzvScreenOrientation o, boolean isTarget, View convertView, ViewGroup parent) {
				orientation = QueScreenOrientation.valueOf(o.name());
				return adapter.getView(position, orientation, isTarget, convertView, parent);
			}

			@Override
			public float adjustFloat(BzvCoverFlowOption option, float current) {
				return adapter.adjustFloat(QueCoverFlowOption.valueOf(option.name()), current);
			}

			@Override
			public int adjustInt(BzvCoverFlowOption option, int current) {
				return adapter.adjustInt(QueCoverFlowOption.valueOf(option.name()), current);
			}

			@Override
			protected void onChanged() {
				adapter.onChanged();
			}

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public void onFloatUpdate(float scale) {
				adapter.onFloatUpdate(scale);
			}

			@Override
			public void onIntBoolUpdate(int index, boolean smooth) {
				adapter.onIntBoolUpdate(index, smooth);
			}
		});
	}
}
