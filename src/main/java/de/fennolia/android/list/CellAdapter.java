/*
 * Base list adapter over a list of CellItems, where each distinct CellType becomes one view type.
 * Subclasses fill items and call notifyDataSetChanged, which rebuilds the type table before
 * notifying observers.
 */
package de.fennolia.android.list;

import android.content.res.Resources;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.fennolia.android.ABApp;
import de.fennolia.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CellAdapter extends BaseAdapter {

	protected List<CellItem> items = new ArrayList<CellItem>();
	protected List<CellType> viewTypes = new ArrayList<CellType>();

	private synchronized void rebuildViewTypes() {

		// Types get indexes in order of first appearance. Example: items typed A, B, A, C give
		// A=0, B=1, C=2.
		viewTypes.clear();
		for (CellItem item : items) {

			if (!viewTypes.contains(item.type))
				viewTypes.add(item.type);
		}
	}

	public int getAvailableHeight(ListView list, boolean includesAds) {

		int adHeights = 0;
		for (int i = 0; i < items.size(); ++i) {

			CellItem item = items.get(i);
			// Only items with a positive fixed height are subtracted; each addition drops the
			// fraction because adHeights is an int.
			if (item.height > 0.0f)
				adHeights += item.height;
		}

		Resources resources = ABApp.getInstance().getResources();

		// Example: measured 1000, padding 10 and 10, one item 50 high, 5 items, divider 2: 1000 -
		// 20 - 50 - 8 = 922, less the footer height if includesAds.
		int availableHeight = list.getMeasuredHeight() - list.getPaddingTop() - list.getPaddingBottom();
		availableHeight -= adHeights;
		availableHeight -= list.getDividerHeight() * (getCount() - 1);

		if (includesAds)
			availableHeight -= (int)resources.getDimension(R.dimen.footer_height);

		return availableHeight;
	}

	public CellItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		CellItem item = items.get(position);
		return viewTypes.indexOf(item.type);
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs at least one view type, so an empty list still reports 1.
		return viewTypes.size() > 0 ? viewTypes.size() : 1;
	}

	@Override
	public void notifyDataSetChanged() {
		rebuildViewTypes();
		super.notifyDataSetChanged();
	}
}
