/*
 * Adapts the activity's pages array to a grid, where position i maps directly to pages[i] and the
 * item id is the position. Cells are inflated once and then reused. A view holder created by the
 * activity is stored as the view's tag and rebinds the page on every call.
 */
package com.obnomex.pdf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnomex.resources.LayoutIds;

/**
 * Index grid: one cell per page of the activity, bound through the activity's view holder.
 */
public class IndexGridAdapter extends BaseAdapter {
	final PdfIndexActivity activity;

	public IndexGridAdapter(PdfIndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.pages.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.pages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only newly inflated cells get a holder. A recycled convertView already carries one, so
		// the cast below expects every reused view to come from this layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(LayoutIds.pdf_index_item, parent, false);
			convertView.setTag(activity.createViewHolder(convertView));
		}
		((IndexViewHolder) convertView.getTag()).bindPage(activity.pages[position], position);
		return convertView;
	}
}
