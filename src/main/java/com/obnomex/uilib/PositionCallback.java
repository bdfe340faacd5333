/*
 * A callback interface that is given the new position as an int.
 */
package com.obnomex.uilib;

public interface PositionCallback {

	public void onPositionChanged(int position);
}
