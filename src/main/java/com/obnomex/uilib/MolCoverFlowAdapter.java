package com.obnomex.uilib;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unless overridden, the adjust hooks return their input and the update callbacks do nothing.
 */
public abstract class MolCoverFlowAdapter {

	protected MOLQueCoverFlow owner;

	/**
	 * convertView is null for a new slot, otherwise the evicted slot's view.
	 */
	public abstract View getView(
			int position,
			MolScreenOrientation orientation,
			boolean isTarget,
			View convertView,
			ViewGroup parent);

	//Override this method to adjust the pruduced constants
	public float adjustFloat(MolCoverFlowOption option, float current) {
		
		return current;
	}
	
	//Override this method to adjust the pruduced constants
	public int adjustInt(MolCoverFlowOption option, int current) {
		
		return current;
	}
	
	protected void onChanged() {
		
	}

	public abstract int getCount();
	
	public void onFloatUpdate(float scale) {
		
	}
	
	public void onIntBoolUpdate(int index, boolean smooth) {
		
	}

}
