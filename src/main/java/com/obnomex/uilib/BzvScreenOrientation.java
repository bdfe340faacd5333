/*
 * Orientation values passed to BzvCoverFlowAdapter.getView, with INVALID besides portrait and
 * landscape.
 */
package com.obnomex.uilib;

public enum BzvScreenOrientation {

	PORTRAIT,
	LANDSCAPE,
	INVALID
}
