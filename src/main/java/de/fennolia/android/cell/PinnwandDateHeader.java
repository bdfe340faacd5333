/*
 * Runs a date header made of a title, prev/next/main date buttons and an edit/done/cancel pair.
 * The date list, selected date and listener are package-visible, so the separate click listener
 * classes can step through the dates, call updateDateButtons and notify the PinnwandDateListener.
 * setDates loads the list, and setEditMode switches between the date row and the edit row. A null
 * selected date is shown as the empty text.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.fennolia.android.ABApp;
import de.fennolia.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PinnwandDateHeader {

	/**
	 * Ordered dates that the prev/next listeners step through. A null selectedDate is a valid
	 * state that sits before the first date.
	 */
	List<Date> dates;
	Date selectedDate;
	PinnwandDateListener listener;
	
	private View separator;
	private View editLayout;
	private View dateLayout;
	private Button editButton;
	private ImageButton nextDateButton;
	private ImageButton prevDateButton;
	private Button cancelButton;
	private Button doneButton;
	private Button mainDateButton;
	private TextView titleText;
	
	private String emptyText;
	
	/**
	 * Each button gets its own listener object holding this header. Field initializers run before
	 * the constructor body, so these objects exist when the constructor registers them.
	 */
	private View.OnClickListener editClickListener = new PinnwandEditClickListener(this);
	
	private View.OnClickListener doneClickListener = new PinnwandDoneClickListener(this);
	
	private View.OnClickListener cancelClickListener = new PinnwandCancelClickListener(this);
	
	private View.OnClickListener mainDateClickListener = new PinnwandMainDateClickListener(this);
	
	private View.OnClickListener prevDateClickListener = new PinnwandPrevDateClickListener(this);
	
	private View.OnClickListener nextDateClickListener = new PinnwandNextDateClickListener(this);
	
	public PinnwandDateHeader(View view, PinnwandDateListener listener) {
	    this.listener = listener;
	    
	    this.dates = new ArrayList<>();
	    this.selectedDate = null;
	    
	    this.titleText = (TextView) view.findViewById(R.id.PinnwandDateHeader_TitleTextView);
	    
	    this.editButton = (Button) view.findViewById(R.id.PinnwandDateHeader_EditButton);
	    this.editButton.setOnClickListener(this.editClickListener);
	    
	    this.cancelButton = (Button) view.findViewById(R.id.PinnwandDateHeader_CancelButton);
	    this.cancelButton.setOnClickListener(this.cancelClickListener);
	    
	    this.doneButton = (Button) view.findViewById(R.id.PinnwandDateHeader_DoneButton);
	    this.doneButton.setOnClickListener(this.doneClickListener);
	    
	    this.separator = view.findViewById(R.id.PinnwandDateHeader_Separator);
	    
	    this.editLayout = view.findViewById(R.id.PinnwandDateHeader_EditLayout);
	    this.dateLayout = view.findViewById(R.id.PinnwandDateHeader_DateLayout);
	    
	    this.prevDateButton = (ImageButton) view.findViewById(R.id.PinnwandDateHeader_PrevDateButton);
	    this.prevDateButton.setOnClickListener(this.prevDateClickListener);
	    
	    this.nextDateButton = (ImageButton) view.findViewById(R.id.PinnwandDateHeader_NextDateButton);
	    this.nextDateButton.setOnClickListener(this.nextDateClickListener);
	    
	    this.mainDateButton = (Button) view.findViewById(R.id.PinnwandDateHeader_MainDateButton);
	    this.mainDateButton.setOnClickListener(this.mainDateClickListener);
	}

	/**
	 * With a selected date in the list, prev is always enabled, since stepping back from index 0
	 * returns to no selection. Next is enabled only below the last index; for example, with 3
	 * dates, index 2 disables next. Otherwise the empty text shows, prev is disabled, and next
	 * stays enabled so it can select the first date.
	 */
	final void updateDateButtons() {
		if (this.selectedDate != null && this.dates.contains(this.selectedDate)) {
			this.mainDateButton.setText(ABApp.getDateFormat().format(this.selectedDate));
			this.prevDateButton.setEnabled(true);
			
			if (this.dates.indexOf(this.selectedDate) < this.dates.size() - 1)
				this.nextDateButton.setEnabled(true);
			else
				this.nextDateButton.setEnabled(false);
		} else {
			this.mainDateButton.setText(this.emptyText);
			this.prevDateButton.setEnabled(false);
			this.nextDateButton.setEnabled(true);
		}
	}
	
	public void setTitle(String title) {
	    // The title view may be missing from the layout, so it is null-checked.
	    if (this.titleText != null) {
	        this.titleText.setText(title);
	    }
	}
	
	/**
	 * Copies the given dates into the owned list; null gives an empty list. The buttons are
	 * refreshed only when there is at least one date, so an empty list leaves the previous texts
	 * and enabled states in place.
	 */
	public void setDates(Collection<Date> dates, Date selectedDate, String emptyText) {
		this.dates.clear();
		
		if (dates != null)
			this.dates.addAll(dates);
		
		this.emptyText = emptyText;
		this.selectedDate = selectedDate;
		
		if (this.dates.size() > 0) {
			this.updateDateButtons();
		}
	}
	
	/**
	 * Edit mode shows only the edit row. Otherwise, collapsed hides both rows, the edit button and
	 * the separator, and expanded shows the date row along with the edit button and separator.
	 */
	public void setEditMode(boolean editMode, boolean collapsed) {
		if (editMode) {
			this.editLayout.setVisibility(View.VISIBLE);
			this.dateLayout.setVisibility(View.GONE);
			this.editButton.setVisibility(View.INVISIBLE);
			this.separator.setVisibility(View.INVISIBLE);
		} else {
			if (collapsed) {
				this.editLayout.setVisibility(View.GONE);
				this.dateLayout.setVisibility(View.GONE);
				this.editButton.setVisibility(View.INVISIBLE);
				this.separator.setVisibility(View.INVISIBLE);
			} else {
				this.editLayout.setVisibility(View.GONE);
				this.dateLayout.setVisibility(View.VISIBLE);
				this.editButton.setVisibility(View.VISIBLE);
				this.separator.setVisibility(View.VISIBLE);
			}
		}
	}
}
