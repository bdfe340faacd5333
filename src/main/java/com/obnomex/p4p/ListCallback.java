/*
 * Receives the list response once a ListLoadTask has finished.
 */
package com.obnomex.p4p;

import java.util.Vector;

public interface ListCallback {
	public abstract void onListLoaded(Response<Vector<ListItem>> result);
}
