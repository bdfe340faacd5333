/*
 * Single-method callback that receives a RefreshableListView.
 */
package com.obnomex.uilib;

public interface RefreshListener {
	
	public void onRefresh(RefreshableListView refresher);
}
