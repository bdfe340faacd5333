/*
 * Backs the archive list of one kiosk date screen. setItems sorts the issues, keeps all of them in
 * one flat list and also buckets the dated ones by release month. rebuildRows then turns the
 * selected month's bucket, or every issue when no month is selected, into a date-picker header,
 * rows of up to two issues and a closing spacer, and getView binds those three cell types to
 * recycled views. A cell tap either opens the issue or, in edit mode, toggles it in a selection
 * that onDone confirms through a dialog and onClick hands to a delete task. The selected date and
 * the filtered flag are passed to the owning dialog through setSelectorVisible.
 */
package de.fennolia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnomex.p4p.App;
import com.obnomex.p4p.ArchiveDeleteTask;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.MergedIssue;

import de.fennolia.android.cell.EmptyCell;
import de.fennolia.android.cell.KioskArchiveRowHolder;
import de.fennolia.android.cell.KioskCellHolder;
import de.fennolia.android.cell.KioskCellListener;
import de.fennolia.android.cell.PinnwandDateHeader;
import de.fennolia.android.cell.PinnwandDateListener;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Acts as its own dialog button listener, date header listener and cell listener, so every
 * callback reads and changes the same editing, selection and date state held in the fields below.
 */
class KioskArchiveAdapter extends CellAdapter implements DialogInterface.OnClickListener,
		PinnwandDateListener, KioskCellListener {

	/**
	 * Month key to the issues released in that month. Keys are built in setItems as day 1 at
	 * midnight, so a lookup only matches a date that was normalized the same way.
	 */
	private HashMap<Date, List<MergedIssue>> dateToItems = new HashMap<Date, List<MergedIssue>>();
	/**
	 * Every issue passed to setItems, in sorted order, including issues without a release date;
	 * rebuildRows shows this list when no month is selected.
	 */
	private List<MergedIssue> items2 = new ArrayList<MergedIssue>();
	/**
	 * Issues marked for deletion while editing; onCellClick toggles entries, and onEdit, onCancel
	 * and clearSelection empty it.
	 */
	private List<Issue> selectedItems = new ArrayList<Issue>();

	/**
	 * Owning date dialog; it supplies the host activity, the date list used to size the spacer,
	 * and the selector visibility callback.
	 */
	final KioskDateDialog activity;

	/**
	 * Selected month key, or null for all months; rebuildRows resets it to null when that key is
	 * no longer in dateToItems.
	 */
	private Date selectedDate;
	private boolean editing;
	private boolean filtered;

	public KioskArchiveAdapter(KioskDateDialog context, Context activity,
			Date selected) {
		super();
		this.activity = context;
		this.selectedDate = selected;
		editing = false;
		// Must come after the field assignments, because setFiltered calls back into the dialog
		// and passes selectedDate.
		setFiltered(false);
	}

	/**
	 * Rebuilds the flat item list from dateToItems and the selected date. When no issue has a
	 * release date, only the spacer is added, even if items2 holds undated issues.
	 */
	private void rebuildRows() {
		items.clear();

		if (dateToItems.size() > 0) {
			// Newest month comes first on Gingerbread and later, where descendingSet exists; older
			// releases get ascending order.
			SortedSet<Date> dates = null;

			// Sort the dates.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				dates = new TreeSet<Date>(dateToItems.keySet()).descendingSet();
			else
				dates = new TreeSet<Date>(dateToItems.keySet());

			// Do not select any date, if we don't have it.
			if (selectedDate != null && !dates.contains(selectedDate))
				selectedDate = null;

			// Add the date picker section.
			CellItem header = new CellItem(CellType.PinnwandHeader, dates,
					selectedDate);
			// The header is always the first item, so document rows start at position 1.
			items.add(header);

			// Iterate through the current selection in order to build the rows
			// with two documents each.
			List<MergedIssue> all = currentItems();
			// Pairs consecutive issues into rows, and an odd count leaves a single issue in the
			// last row. For example, five issues give rows [0,1], [2,3] and [4], which with the
			// header and the spacer makes five items.
			int n = all.size();
			int i = 0;

			while (i < n) {
				List<MergedIssue> array = new ArrayList<MergedIssue>();
				array.add(all.get(i++));

				if (i < n)
					array.add(all.get(i++));

				CellItem item = new CellItem(CellType.KioskDocumentCell, array);
				items.add(item);
			}
		}

		// A height of -1 tells getView to fill the remaining height of the date list.
		CellItem v = new CellItem(CellType.EmptySpace, -1);
		items.add(v);

		notifyDataSetChanged();
	}

	/**
	 * Returns the selected month's bucket, and falls back to all issues when no month is selected
	 * or the key is missing.
	 */
	private List<MergedIssue> currentItems() {
		if (selectedDate != null && dateToItems.containsKey(selectedDate))
			return dateToItems.get(selectedDate);
		else
			return items2;
	}

	/**
	 * Returns the month keys in the same order rebuildRows uses, or null when no issue has a
	 * release date; it does not change the row list.
	 */
	public Collection<Date> rebuildViewTypes() {
		if (dateToItems.size() > 0) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				return new TreeSet<Date>(dateToItems.keySet()).descendingSet(); // Reverse
																				// sort
																				// the
																				// dates
																				// by
																				// default
			else
				return new TreeSet<Date>(dateToItems.keySet());
		}

		return null;
	}

	@Override
	public void onCellClick(KioskCellHolder cell) {
		// Outside edit mode, a tap opens the issue and refreshes the cell when openPurchasedItem
		// reports success. In edit mode, the tap toggles the issue in the selection.
		if (!editing) {
			if(ABApp.openPurchasedItem(cell.getIssue(), activity.activity))
				cell.refreshState();
		} else {
			// contains and remove go by the issue's equals, so a tapped issue is held at most
			// once.
			if (selectedItems.contains(cell.getIssue())) {
				selectedItems.remove(cell.getIssue());
			} else {
				selectedItems.add(cell.getIssue());
			}

			// Redraws only this cell's delete mark instead of the whole list.
			cell.updateDeleteMark();
		}
	}

	@Override
	public boolean isSelected(KioskCellHolder cell) {
		return selectedItems.contains(cell.getIssue());
	}

	@Override
	public void onDateChanged(Date selection) {
		selectedDate = selection;
		setFiltered(false);
		rebuildRows();
	}

	/**
	 * Sorts the given list in place, so the caller's list order changes too. A null list clears
	 * both collections and leaves only the spacer.
	 */
	public void setItems(List<MergedIssue> issues) {
		dateToItems.clear();
		items2.clear();

		if (issues != null) {
			Collections.sort(issues, Issue.DATE_COMPARATOR);

			for (int i = 0; i < issues.size(); i++) {
				MergedIssue iss = issues.get(i);
				items2.add(iss);

				Date date = iss.getReleaseDate();

				// Undated issues go into items2 only, so they appear only when no month is
				// selected.
				if (date != null) {
					// Normalize the date. We need a date key for each month.
					Calendar time = Calendar.getInstance();
					time.setTime(date);

					// clear() resets every field, so only the year and month are set and the key
					// falls on day 1 at 00:00 in the default time zone. For example, releases on
					// day 14 at 09:30 and on day 28 of the same month share one key.
					Calendar date2 = Calendar.getInstance();
					date2.clear();
					date2.set(Calendar.YEAR, time.get(Calendar.YEAR));
					date2.set(Calendar.MONTH, time.get(Calendar.MONTH));

					date = date2.getTime();

					// Appends to the month's list; because the issues were sorted first, each
					// bucket keeps DATE_COMPARATOR order.
					if (dateToItems.containsKey(date)) {
						List<MergedIssue> arr = dateToItems.get(date);
						arr.add(iss);

						dateToItems.put(date, arr);
					} else {
						List<MergedIssue> arr = new ArrayList<MergedIssue>();
						arr.add(iss);

						dateToItems.put(date, arr);
					}
				}
			}
		}

		rebuildRows();
	}

	/**
	 * Stores the flag and tells the dialog whether to show the date selector, passing it the
	 * current month.
	 */
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
		activity.setSelectorVisible(this.filtered, selectedDate);
	}

	@Override
	public void onEdit() {
		editing = true;
		selectedItems.clear();

		notifyDataSetChanged();
	}

	@Override
	public void onDone() {
		// With a selection, asks for confirmation, and the answer arrives in onClick. Edit mode
		// stays on until then.
		if (selectedItems.size() > 0) {
			// Show confirm dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(activity.activity)
					.setMessage(R.string.archiveDeleteConfirmMsg)
					.setPositiveButton(R.string.yes, this)
					.setNegativeButton(R.string.no, this).create();

			// Does not show a dialog over a host activity that is already finishing.
			if (!activity.activity.isFinishing())
				alertDialog.show();
		} else {
			// Nothing selected, leave the edit mode.
			editing = false;
			selectedItems.clear();

			notifyDataSetChanged();
		}
	}

	@Override
	public void onCancel() {
		editing = false;
		selectedItems.clear();

		notifyDataSetChanged();
	}

	@Override
	public void onMainDateClick() {
		setFiltered(true);
		notifyDataSetChanged();
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(activity.activity);
		View view = convertView;

		CellItem item = getItemAt(position);
		CellType type = item.type;

		if (type == CellType.EmptySpace) {
			EmptyCell holder = null;

			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof EmptyCell)) {
				view = inflater.inflate(R.layout.empty_space_cell, parent,
						false);
				holder = new EmptyCell(view);

				view.setTag(holder);
			} else
				holder = (EmptyCell) view.getTag();

			if (item.data instanceof Integer) {
				int height = (Integer) item.data;

				// A negative height means fill: getAvailableHeight measures the dialog's date
				// list.
				if (height < 0)
					height = getAvailableHeight(activity.dateList, true);

				holder.setHeight(height);
			} else
				holder.setHeight(0);

		} else if (type == CellType.PinnwandHeader) {
			PinnwandDateHeader holder = null;

			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof PinnwandDateHeader)) {
				view = inflater.inflate(R.layout.pinnwand_date_header_cell,
						parent, false);
				holder = new PinnwandDateHeader(view, this);
				// The title is set only when the holder is created, since it does not depend on
				// the item.
				holder.setTitle(activity.getContext().getString(
						R.string.kiosk_archive_title));

				view.setTag(holder);
			} else
				holder = (PinnwandDateHeader) view.getTag();

			// Pin the sorted date keys to the header.
			SortedSet<Date> dates = null;

			// Recomputes the month set on each bind from dateToItems, in the same order
			// rebuildRows uses.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				dates = new TreeSet<Date>(dateToItems.keySet()).descendingSet(); // Reverse
																					// sort
																					// the
																					// dates
																					// by
																					// default
			else
				dates = new TreeSet<Date>(dateToItems.keySet());

			holder.setDates(
					dates,
					selectedDate,
					activity.getContext().getString(R.string.pinnwand_all_dates));
			// Passes both flags so the header shows the controls for the current edit and selector
			// state.
			holder.setEditMode(editing, filtered);

		} else if (type == CellType.KioskDocumentCell) {
			KioskArchiveRowHolder holder = null;

			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof KioskArchiveRowHolder)) {
				view = inflater.inflate(R.layout.kiosk_archive_row_cell,
						parent, false);
				holder = new KioskArchiveRowHolder(view, this);

				view.setTag(holder);
			} else
				holder = (KioskArchiveRowHolder) view.getTag();

			// Row data is a list of one or two issues; refresh redraws the holder after the issues
			// are set.
			if (item.data instanceof List) {
				holder.setIssues((List<? extends Issue>) item.data);
				holder.refresh();
			} else
				holder.setIssues(null);

		}

		return view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (selectedItems.size() > 0) {
				new ArchiveDeleteTask(selectedItems, activity)
						.execute((Void) null);

				App.getInstance().getReportStore().updateUnread(selectedItems, false);
			}
		} else {
			clearSelection();
		}
	}

	/**
	 * Leaves edit mode and drops the selection, in the same steps as onCancel.
	 */
	public void clearSelection() {
		editing = false;
		selectedItems.clear();

		notifyDataSetChanged();
	}

}
