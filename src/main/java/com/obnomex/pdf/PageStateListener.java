package com.obnomex.pdf;

/**
 * Listener for state changes across a range of pages.
 */
public interface PageStateListener {

	/**
	 * Reports the state of the pages from firstPage to lastPage.
	 */
	public void onPagesChanged(int firstPage,int lastPage,boolean[] pageStates);
	
}
