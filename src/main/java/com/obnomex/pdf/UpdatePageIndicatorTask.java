/*
 * Runnable that turns a per-page selection array into a page number for the activity's progress
 * bar and, while the overlay is shown, notifies the overlay that its data changed.
 */
package com.obnomex.pdf;

class UpdatePageIndicatorTask implements Runnable {
	
	final boolean[] selection;
	final PdfReaderActivity activity;
	
	UpdatePageIndicatorTask(PdfReaderActivity activity, boolean[] selection){
		this.selection = selection;
		this.activity = activity;
	}

	@Override
	public void run() {
		// The last true entry wins and the result is one-based, e.g. {false,true,true} gives 3; an
		// empty or all-false array reports page 1.
		int selectedPageIdx = 1;
		for(int i=0; i<selection.length; i++)
			if(selection[i])
				selectedPageIdx = i+1;
		if(activity.bar != null)
			activity.bar.setProgress(selection.length, selectedPageIdx);
		if(activity.isOverlayShown())
			if(activity.overlay!=null)
				activity.overlay.notifyDataSetChanged();
	}

}
