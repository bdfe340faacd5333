package com.obnomex.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * BZVQueCoverFlow driven by a MolCoverFlowAdapter: the same view under the Mol* names.
 */
public class MOLQueCoverFlow extends BZVQueCoverFlow {

	protected MolCoverFlowAdapter controller;
	protected MolScreenOrientation orientation;

	public MOLQueCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(final MolCoverFlowAdapter adapter) {
		controller = adapter;
		adapter.owner = this;
		super.setController(new BzvCoverFlowAdapter() {
			@Override
			public View getView(int position, BzvScreenOrientation o, boolean isTarget, View convertView, ViewGroup parent) {
				orientation = MolScreenOrientation.valueOf(o.name());
				return adapter.getView(position, orientation, isTarget, convertView, parent);
			}

			@Override
			public float adjustFloat(BzvCoverFlowOption option, float current) {
				return adapter.adjustFloat(MolCoverFlowOption.valueOf(option.name()), current);
			}

			@Override
			public int adjustInt(BzvCoverFlowOption option, int current) {
				return adapter.adjustInt(MolCoverFlowOption.valueOf(option.name()), current);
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
