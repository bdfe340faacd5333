/*
 * Hides the soft keyboard whenever the attached view is touched. It returns false, so the view
 * still handles the touch as usual.
 */
package com.obnomex.pdf;

import android.view.MotionEvent;
import android.view.View;

class HideKeyboardOnTouchListener implements View.OnTouchListener {
	final ReaderHost adapter;
	
	HideKeyboardOnTouchListener(final ReaderHost adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.adapter.inputMethodManager.hideSoftInputFromWindow(adapter.searchEditText.getApplicationWindowToken(), 0);
		return false;
	}
	
}
