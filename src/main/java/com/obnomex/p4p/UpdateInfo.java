/*
 * Name, size and modification date of an update entry, plus a selection flag that starts unset.
 */
package com.obnomex.p4p;

import java.util.Date;

public class UpdateInfo {
	public String name;
	public int size;
	public Date lastModified;
	public boolean selected = false;
}
