package com.obnomex.pdf;

/**
 * Any failure while selecting the page, such as a missing pager, is swallowed.
 */
class SelectPageTask implements Runnable{
	
	final PdfReaderActivity activity;
	final int pageIndex;
	
	SelectPageTask(PdfReaderActivity activity, int pageIndex) {
		this.activity = activity;
		this.pageIndex = pageIndex;
	}

	@Override
	public void run() {
		try {
			activity.pager.setCurrentItem(pageIndex);
		} catch(Throwable t) {}
	}

}
