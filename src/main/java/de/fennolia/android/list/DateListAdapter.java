/*
 * Adapter for a single-choice list of dates. setDates puts one leading entry with no date,
 * labelled emptyText, before the given dates; that entry is checked while no date is selected, and
 * a dated row is checked when its date equals the selection. Clicking a row stores its date, or
 * null for the leading entry, and redraws.
 */
package de.fennolia.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.fennolia.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DateListAdapter extends CellAdapter implements AdapterView.OnItemClickListener {

	private List<Date> dates;
	private Date selectedDate;
	private Context context;
	private String emptyText;
	
	public DateListAdapter(Context context) {
		super();
		this.context = context;
		dates = new ArrayList<Date>();
	}
	
	public Date getSelectedDate() {
		return selectedDate;
	}
	
	public void setDates(Collection<Date> dates, String emptyText) {
		
		items.clear();
		this.dates.clear();
		
		this.emptyText = emptyText;
		
		// A null collection leaves the list empty, without the leading entry.
		if (dates != null) {
		
			this.dates.addAll(dates);
			
			items.add(new CellItem(CellType.DateCell, null)); // Cell without a date, shows emptyText
			
			for (Date date : this.dates)
				items.add(new CellItem(CellType.DateCell, date));
		}
		
		notifyDataSetChanged();
	}
	
	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		DateCellHolder cellHolder = null;

		CellItem item = getItemAt(position);
		if (item.type == CellType.DateCell) {

			// Reuses a recycled view only when its tag is a DateCellHolder; otherwise inflates a
			// new cell.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DateCellHolder)) {

				convertView = inflater.inflate(R.layout.date_cell, parent, false);
				cellHolder = new DateCellHolder(this, convertView);
				convertView.setTag(cellHolder);
			}
			else {
				cellHolder = (DateCellHolder)convertView.getTag();
			}

			if (item.data != null && item.data instanceof Date) {
				
				Date date = (Date)item.data;
				// equals compares the exact time, so every row whose date equals the selection is
				// checked.
				cellHolder.bind(date, selectedDate != null ? date.equals(selectedDate) : false);
			}
			else
				cellHolder.bind(emptyText, selectedDate == null);
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

		CellItem item = getItemAt(position);
		if (item != null) {

			if (item.type == CellType.DateCell) {
				// The leading entry has null data, so clicking it clears the selection.
				selectedDate = (Date)item.data;
				notifyDataSetChanged();
			}

		}
	}
}
