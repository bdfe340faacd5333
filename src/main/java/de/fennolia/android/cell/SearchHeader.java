/*
 * Shows search result info: the hit count or a no-results notice, plus the searched text.
 */
package de.fennolia.android.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.fennolia.android.R;

public class SearchHeader {
	private TextView infoText, moreText;

	public SearchHeader(View container) {
		this.infoText = (TextView) container.findViewById(R.id.SearchHeader_InfoText);
		this.moreText = (TextView) container.findViewById(R.id.SearchHeader_MoreText);
	}
	
	public void showResults(Context context, String text, int total) {
		// A null text clears both lines. Otherwise a total of 5 gives search_results with 5, and 0
		// or less gives search_no_results.
		if (text == null)
			this.infoText.setText(null);
		else if (total > 0)
			this.infoText.setText(context.getString(R.string.search_results, total));
		else
			this.infoText.setText(R.string.search_no_results);
		this.moreText.setText(text == null ? null : context.getString(R.string.searched_text, text));
	}
}
