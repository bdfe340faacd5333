package de.fennolia.android.cell;

import android.view.View;
import android.widget.TextView;

import de.fennolia.android.ABApp;
import de.fennolia.android.R;

import java.util.Date;

/**
 * Holder für einen Datums-Bereich gruppierter Einträge
 * 
 */
public class GroupedItemsDateHolder {

	// Wichtigste Werte
	private TextView dateView;
	private TextView valueView;

	/**
	 * Konstruiert mit View
	 * 
	 * @param view
	 *            View
	 */
	public GroupedItemsDateHolder(View view) {

		// WIdgets
		dateView = (TextView) view
				.findViewById(R.id.GroupedItemsDate_DateTextView);
		valueView = (TextView) view
				.findViewById(R.id.GroupedItemsDate_ValueTextView);

	}

	/**
	 * Setzt die Werte des Holders
	 * 
	 * @param date
	 *            Das Date
	 * @param value
	 *            Der Wert
	 */
	public void setValues(Date date, Integer value) {

		// Datum eintragen
		if (date != null) {
			// Formatting uses the app-wide format from ABApp. A null date clears the text.
			dateView.setText(ABApp.getDateFormat().format(date));
		} else {
			dateView.setText(null);
		}

		// Wert eintragen
		if (value != null) {
			// Decimal text, e.g. 42 becomes "42". A null value clears the field.
			valueView.setText("" + value);
		} else {
			valueView.setText(null);
		}
	}

}
