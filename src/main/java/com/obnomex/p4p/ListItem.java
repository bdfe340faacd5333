/*
 * Element bean of ServerApi.loadList, filled from the JSON key "code".
 */
package com.obnomex.p4p;

public class ListItem {
	public String code;
}
