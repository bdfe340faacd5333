/*
 * Drives an edit mode over a grid. The edit, cancel and confirm buttons share one click listener,
 * and a set holds the items picked while selecting. Adapters call isSelected to draw their marks,
 * and toggleSelection flips one item. Every change of mode clears the set and redraws the grid.
 * Confirming with items selected shows a dialog whose OK button copies the set, leaves edit mode
 * and passes the copy to delete, which subclasses can override.
 */
package com.obnomex.pdftest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;

import com.obnomex.p4p.ArchiveDeleteTask;
import com.obnomex.p4p.P4PFragment;
import com.obnomex.resources.ViewIds;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Edit mode of a grid: the edit button starts selecting, cancel ends it, confirm asks and then
 * deletes the selected items. The views in shown are visible only while selecting, those in hidden
 * only while not. The delete progress dialog is dismissed when deleting ends, which makes the
 * fragment reload its grid.
 */
class ArchiveSelection implements View.OnClickListener, DialogInterface.OnClickListener {
	final P4PFragment fragment;
	final View editButton, cancelButton, confirmButton;
	final View[] shown, hidden;
	final CharSequence confirmText;
	final ProgressDialog deleteProgress;
	/**
	 * Items are matched by their own equals and hashCode, so an item equal to one already selected
	 * counts as the same item.
	 */
	final Set<Object> selection = new HashSet<Object>();
	boolean selecting;

	ArchiveSelection(P4PFragment fragment, View editButton, View cancelButton, View confirmButton,
			View[] shown, View[] hidden, CharSequence confirmText, ProgressDialog deleteProgress) {
		this.fragment = fragment;
		this.editButton = editButton;
		this.cancelButton = cancelButton;
		this.confirmButton = confirmButton;
		this.shown = shown;
		this.hidden = hidden;
		this.confirmText = confirmText;
		this.deleteProgress = deleteProgress;
		editButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Starting outside edit mode makes the hidden views visible and the shown views gone from
		// the start.
		setSelecting(false);
	}

	boolean isSelecting() {
		return selecting;
	}

	boolean isSelected(Object item) {
		return selection.contains(item);
	}

	/**
	 * remove returns false when the item was absent, and the item is then added, so a second call
	 * undoes the first.
	 */
	void toggleSelection(Object item) {
		if (!selection.remove(item)) {
			selection.add(item);
		}
	}

	/**
	 * Entering and leaving edit mode both clear the selection, so each edit session starts empty.
	 */
	void setSelecting(boolean on) {
		selecting = on;
		selection.clear();
		for (View v : shown) {
			v.setVisibility(on ? View.VISIBLE : View.GONE);
		}
		for (View v : hidden) {
			v.setVisibility(on ? View.GONE : View.VISIBLE);
		}
		// Before the fragment has a view there is no grid to redraw. After that, invalidateViews
		// makes the adapter redraw its delete marks.
		if (fragment.getView() != null) {
			((AbsListView) fragment.getView().findViewById(ViewIds.archGridView)).invalidateViews();
		}
	}

	@SuppressWarnings("unchecked")
	protected void delete(Set<Object> items) {
		// The set is handed to ArchiveDeleteTask as a raw collection, together with the progress
		// dialog the task works with.
		new ArchiveDeleteTask((Collection) items, deleteProgress).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == editButton) {
			setSelecting(true);
		} else if (v == cancelButton) {
			setSelecting(false);
		} else if (selection.isEmpty()) {
			setSelecting(false);
		} else {
			new AlertDialog.Builder(fragment.getActivity()).setMessage(confirmText)
					.setPositiveButton(android.R.string.ok, this)
					.setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The copy is needed because setSelecting(false) clears the set before delete runs.
		Set<Object> items = new HashSet<Object>(selection);
		setSelecting(false);
		delete(items);
	}
}
