package com.obnomex.uilib;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unless overridden, the adjust hooks return their input and the update callbacks do nothing.
 */
public abstract class QueCoverFlowAdapter {
	
	/**
	 * convertView is null for a new slot, otherwise the evicted slot's view.
	 */
	public abstract View getView(
			int position,
			QueScreenOrientation orientation,
			boolean isTarget,
			View convertView,
			ViewGroup parent);

	//Override this method to adjust the produced constants
	public float adjustFloat(QueCoverFlowOption option, float current) {
		
		return current;
	}
	
	//Override this method to adjust the produced constants
	public int adjustInt(QueCoverFlowOption option, int current) {
		
		return current;
	}
	
	protected void onChanged() {
		
	}

	public abstract int getCount();
	
	protected QueCoverFlow owner;
	
	public void onFloatUpdate(float scale) {
		
	}
	
	public void onIntBoolUpdate(int index, boolean smooth) {
		
	}

}
