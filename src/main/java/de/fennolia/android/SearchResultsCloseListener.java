/*
 * Closes the search results screen with RESULT_OK; overridePendingTransition is called right after
 * finish so the custom animation replaces the default one for this exit.
 */
package de.fennolia.android;

import android.app.Activity;
import android.view.View;

class SearchResultsCloseListener implements View.OnClickListener {

	final SearchResultsActivity activity;
	
	SearchResultsCloseListener(SearchResultsActivity uActivity) {
		activity = uActivity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
		activity.overridePendingTransition(R.anim.hold, R.anim.slide_top_out);
	}
}
