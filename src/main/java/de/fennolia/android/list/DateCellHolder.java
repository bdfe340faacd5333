/*
 * Holds the checkable text view of one date cell, found once when the cell is inflated, and fills
 * it with either plain text or a formatted date plus its checked state.
 */
package de.fennolia.android.list;

import android.view.View;
import android.widget.CheckedTextView;

import de.fennolia.android.ABApp;
import de.fennolia.android.R;

import java.util.Date;

class DateCellHolder {

	final DateListAdapter adapter;
	private CheckedTextView textView;
	
	public DateCellHolder(DateListAdapter adapter, View rootView) {

		this.adapter = adapter;
		this.textView = (CheckedTextView)rootView.findViewById(R.id.DateCell_TextView);
	}
	
	public void bind(String text, boolean checked) {
		
		this.textView.setText(text);
		this.textView.setChecked(checked);
	}
	
	public void bind(Date date, boolean checked) {
		
		if (date != null) {
			
			this.textView.setText(ABApp.getDateFormat().format(date));
			this.textView.setChecked(checked);
		}
		else {
			// A null date clears the text and unchecks, whatever checked says.
			this.textView.setText(null);
			this.textView.setChecked(false);
			
		}
	}
}
