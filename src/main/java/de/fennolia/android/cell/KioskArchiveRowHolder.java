package de.fennolia.android.cell;

import android.view.View;

import com.obnomex.p4p.subscription.Issue;

import de.fennolia.android.R;

import java.util.List;

/**
 * Klasse zum Verwalten einer Archiv-Reihe
 * 
 */
public class KioskArchiveRowHolder {

	//
	// View
	//
	private View cell1View;
	private View cell2View;

	//
	// Halter der Zellen
	//
	private KioskCellHolder cell1Holder;
	private KioskCellHolder cell2Holder;

	/**
	 * Konstruiert Held mit View
	 * 
	 * @param view
	 *            View
	 */
	public KioskArchiveRowHolder(View view, KioskCellListener listener) {

		// Zellen suchen
		cell1View = view.findViewById(R.id.KioskArchiveRow_Cell1);
		cell2View = view.findViewById(R.id.KioskArchiveRow_Cell2);

		// Zellen-Helper erstellen
		cell1Holder = new KioskCellHolder(cell1View, listener);
		cell2Holder = new KioskCellHolder(cell2View, listener);

	}

	/**
	 * Aktualisiert die DELETE-Marks der Zellen
	 */
	public void refresh() {

		// Both cells are refreshed even when empty. updateDeleteMark returns early for a cell
		// without an issue.
		cell1Holder.updateDeleteMark();
		cell2Holder.updateDeleteMark();

	}

	/**
	 * Setzt die Issues in die Reihe
	 * 
	 * @param issues
	 *            Die Issues, leerer Liste oder NULL blendet alles aus
	 */
	public void setIssues(List<? extends Issue> issues) {

		//
		// Keine Issues
		//
		if (issues == null || issues.size() <= 0) {
			// INVISIBLE rather than GONE keeps each cell's space, so the row layout does not
			// shift. Clearing the issue also detaches the old downloader.
			cell1View.setVisibility(View.INVISIBLE);
			cell1Holder.setIssue(null);

			cell2View.setVisibility(View.INVISIBLE);
			cell2Holder.setIssue(null);

			return;
		}

		//
		// Zwei Issues
		//
		if (issues.size() >= 2) {

			// Erstes
			cell1View.setVisibility(View.VISIBLE);
			// Only the first two issues are used. Any further entries are ignored.
			cell1Holder.setIssue(issues.get(0));

			// Zweites
			cell2View.setVisibility(View.VISIBLE);
			cell2Holder.setIssue(issues.get(1));

			return;
		}

		//
		// Ein Issue
		//
		cell1View.setVisibility(View.VISIBLE);
		cell1Holder.setIssue(issues.get(0));

		// With a single issue, the second slot keeps its space but is emptied.
		cell2View.setVisibility(View.INVISIBLE);
		cell2Holder.setIssue(null);

	}
}
