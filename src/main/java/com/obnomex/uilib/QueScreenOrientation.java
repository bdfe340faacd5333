/*
 * The two orientation values passed to QueCoverFlowAdapter.getView.
 */
package com.obnomex.uilib;

public enum QueScreenOrientation {

	PORTRAIT,
	LANDSCAPE
}
