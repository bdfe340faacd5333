/*
 * Builds the kiosk list. setContent puts the first issue in DATE_COMPARATOR order at the top,
 * replaced by its purchased copy when the ids match. It then counts the purchased issues per
 * release month and adds a section header, one row per month and a spacer. When there are no dated
 * purchases, an empty-archive cell takes their place. getView binds the five cell types to
 * recycled views. Tapping an issue opens it, and a successful open reloads the kiosk through
 * KioskDialog.onDestroy.
 */
package de.fennolia.android;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.MergedIssue;

import de.fennolia.android.cell.GroupedItemsDateHolder;
import de.fennolia.android.cell.EmptyCell;
import de.fennolia.android.cell.KioskCellHolder;
import de.fennolia.android.cell.KioskCellListener;
import de.fennolia.android.cell.KioskEmptyHolder;
import de.fennolia.android.cell.NewsChannelHeaderHolder;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implements KioskCellListener with editing and selection always off, since this list has no edit
 * mode.
 */
class KioskListAdapter extends CellAdapter implements KioskCellListener {

	final KioskDialog kiosk;

	public KioskListAdapter(KioskDialog context) {
		super();
		this.kiosk = context;
	}

	@Override
	public boolean isEnabled(int pos) {
		return items.get(pos).type != CellType.NewsChannelHeader
				&& items.get(pos).type != CellType.KioskArchiveEmptyCell
				&& items.get(pos).type != CellType.EmptySpace;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public void onCellClick(KioskCellHolder cell) {
		if(ABApp.openPurchasedItem(cell.getIssue(), kiosk.activity))
			kiosk.onDestroy();
	}

	@Override
	public boolean isSelected(KioskCellHolder cell) {
		return false;
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	/**
	 * Clears and rebuilds items from scratch, sorting the issues list in place.
	 */
	public void setContent(List<Issue> issues, List<MergedIssue> purchased) {
		items.clear();

		// First row is the first issue in sort order.
		if (issues != null && issues.size() > 0) {
			Collections.sort(issues, Issue.DATE_COMPARATOR);

			// Look for the same issue among the purchased ones.
			Issue iss = issues.get(0);

			// Replaces the top issue with the purchased entry that has the same getId, if there is
			// one, so the cell gets the merged issue.
			if (purchased != null) {
				for (int i = 0; i < purchased.size(); i++) {
					MergedIssue ii = purchased.get(i);

					if (ii.getId() == iss.getId()) {
						// Replace it with the purchased one.
						iss = ii;
						break;
					}
				}
			}

			CellItem item = new CellItem(CellType.KioskCell, iss);
			items.add(item);
		}

		// Add the archive entry by regrouping the items.
		HashMap<Date, Integer> dateToArrCount = new HashMap<Date, Integer>();

		// Counts purchased issues per month. Undated issues are not counted, so they add no month
		// row.
		if (purchased != null) {
			for (int i = 0; i < purchased.size(); i++) {
				Issue iss = purchased.get(i);
				Date date = iss.getReleaseDate();

				if (date != null) {
					// Normalize the date. We need a date key for each month.
					Calendar time = Calendar.getInstance();
					time.setTime(date);

					// Uses the same month normalization as KioskArchiveAdapter.setItems (year and
					// month kept, day 1, 00:00), so a key here matches a bucket key there.
					Calendar date2 = Calendar.getInstance();
					date2.clear();
					date2.set(Calendar.YEAR, time.get(Calendar.YEAR));
					date2.set(Calendar.MONTH, time.get(Calendar.MONTH));

					date = date2.getTime();

					// The first issue of a month stores 1 and each later one adds one; for
					// example, three issues in one month give a count of 3.
					if (dateToArrCount.containsKey(date))
						dateToArrCount.put(date,
								dateToArrCount.get(date).intValue() + 1);
					else
						dateToArrCount.put(date, 1);
				}
			}
		}

		if (dateToArrCount.size() > 0) {
			// Add a section header.
			CellItem header = new CellItem(CellType.NewsChannelHeader, null);
			items.add(header);

			// Sort by date reverse.
			SortedSet<Date> dates = null;

			// Newest month comes first on Gingerbread and later; older releases list the months in
			// ascending order.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				dates = new TreeSet<Date>(dateToArrCount.keySet())
						.descendingSet();
			else
				dates = new TreeSet<Date>(dateToArrCount.keySet());

			Iterator<Date> it = dates.iterator();

			while (it.hasNext()) {
				Date date = it.next();
				Integer count = dateToArrCount.get(date);

				// Each row carries the month key as data and the count as extra;
				// KioskItemClickListener reads the key to open that month.
				CellItem item = new CellItem(CellType.GroupedItemsDateCell,
						date, count);
				items.add(item);
			}

			// Add an empty row.
			CellItem v = new CellItem(CellType.EmptySpace, -1);
			// -1 makes the spacer fill the list's remaining height in getView.
			items.add(v);

		} else {
			// Show the empty-archive cell.
			CellItem item = new CellItem(CellType.KioskArchiveEmptyCell, -1);
			// -1 likewise makes the empty-archive cell take the available list height.
			items.add(item);
		}

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(kiosk.activity);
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

				if (height < 0)
					height = getAvailableHeight(kiosk.list, true);

				holder.setHeight(height);
			} else
				holder.setHeight(0);

		} else if (type == CellType.NewsChannelHeader) {
			NewsChannelHeaderHolder holder = null;

			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof NewsChannelHeaderHolder)) {
				view = inflater.inflate(R.layout.news_channel_section_header,
						parent, false);
				holder = new NewsChannelHeaderHolder(view);

				view.setTag(holder);
			} else
				holder = (NewsChannelHeaderHolder) view.getTag();

			holder.setTitle(kiosk.activity.getString(R.string.pinnwand_section_title), false);

		} else if (type == CellType.KioskCell) {
			KioskCellHolder holder = null;

			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof KioskCellHolder)) {
				view = inflater.inflate(R.layout.kiosk_cell, parent, false);
				holder = new KioskCellHolder(view, this);

				view.setTag(holder);
			} else
				holder = (KioskCellHolder) view.getTag();

			if (item.data instanceof Issue)
				holder.setIssue((Issue) item.data);
			else
				holder.setIssue(null);

		} else if (type == CellType.KioskArchiveEmptyCell) {
			KioskEmptyHolder holder = null;

			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof KioskEmptyHolder)) {
				view = inflater.inflate(R.layout.kiosk_archive_empty_cell,
						parent, false);
				// The holder gets the kiosk_empty_cell_height dimension in pixels, truncated to
				// int.
				holder = new KioskEmptyHolder(
						view,
						(int) kiosk.activity
								.getResources()
								.getDimension(
										R.dimen.kiosk_empty_cell_height));

				view.setTag(holder);
			} else
				holder = (KioskEmptyHolder) view.getTag();

			if (item.data instanceof Integer) {
				int height = (Integer) item.data;

				// A negative height is replaced by the measured free height of the kiosk list.
				if (height < 0)
					height = getAvailableHeight(kiosk.list, true);

				holder.setContentHeight(height);
			} else
				holder.setContentHeight(0);

		} else if (type == CellType.GroupedItemsDateCell) {
			GroupedItemsDateHolder holder = null;

			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof GroupedItemsDateHolder)) {
				view = inflater.inflate(R.layout.grouped_items_date_cell,
						parent, false);
				holder = new GroupedItemsDateHolder(view);

				view.setTag(holder);
			} else
				holder = (GroupedItemsDateHolder) view.getTag();

			// Both the month and the count must be present; otherwise the holder is cleared with
			// nulls.
			if (item.data instanceof Date && item.extra instanceof Integer)
				holder.setValues((Date) item.data, (Integer) item.extra);
			else
				holder.setValues(null, null);

		}

		return view;
	}
}
