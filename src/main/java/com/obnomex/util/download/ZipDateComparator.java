/*
 * Orders DownloadZip entries by recorded date, oldest first, for sorting the manager's queue. It
 * returns the sign of the long difference, not the difference cast to int.
 */
package com.obnomex.util.download;

import java.util.Comparator;

class ZipDateComparator implements Comparator{
	final DownloadManager manager;
	ZipDateComparator(DownloadManager manager){
		this.manager = manager;
	}
	public int compareByDate( DownloadZip a, DownloadZip b)
	{
		long time = (a.getDate()-b.getDate());
		if (time < 0) return -1;
		if (time > 0) return 1;
		return 0;
	}
	@Override
	public int compare(Object a , Object b)
	{
		return compareByDate((DownloadZip)a, (DownloadZip)b );
	}
}
