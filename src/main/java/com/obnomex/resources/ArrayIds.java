/*
 * Republishes the one array resource id of R as a constant.
 */
package com.obnomex.resources;

/**
 * Array resource ids.
 */
public final class ArrayIds {
	public static final int updateIssuePopupOptions = R.array.updateIssuePopupOptions;
}
