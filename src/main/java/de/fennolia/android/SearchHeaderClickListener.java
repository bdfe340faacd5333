/*
 * Clicking the search header runs the activity's current query again through the news feed's
 * search; the query is read at click time.
 */
package de.fennolia.android;

import android.view.View;

class SearchHeaderClickListener implements View.OnClickListener {

	final SearchResultsActivity activity;
	
	SearchHeaderClickListener(SearchResultsActivity uActivity) {
		activity = uActivity;
	}
	
    @Override
    public void onClick(View v) {
    	ABApp.getInstance2().getNewsFeed().search(activity.query);
    }
}
