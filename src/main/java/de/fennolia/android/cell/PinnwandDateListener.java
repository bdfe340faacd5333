/*
 * Receives date changes and button presses from the date header; a null date means no selection.
 */
package de.fennolia.android.cell;

import java.util.Date;

public interface PinnwandDateListener {
	
	public void onDateChanged(Date newDate);
	
	public void onEdit();
	
	public void onDone();
	
	public void onCancel();

	public void onMainDateClick();
}
