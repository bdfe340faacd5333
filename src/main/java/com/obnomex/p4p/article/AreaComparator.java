/*
 * Orders media items by area (width times height), smallest first: 10x20 (200) against 15x10 (150)
 * yields 50.
 */
package com.obnomex.p4p.article;

import java.util.Comparator;

final class AreaComparator implements Comparator {

	public int compareArea(MediaItem o1, MediaItem o2) {
		int a1 = o1.width * o1.height;
		int a2 = o2.width * o2.height;
		return (a1 - a2);
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareArea((MediaItem)lhs, (MediaItem)rhs);
	}

}
