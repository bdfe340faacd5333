/*
 * Handles taps on result rows. The load-more row appends the next page to the adapter and makes
 * the list rebuild its views. An article row is passed to ABApp.requestAccess, and the screen
 * closes with RESULT_CANCELED only when that call returns true; otherwise it stays open.
 */
package de.fennolia.android;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;

class SearchResultsItemClickListener implements AdapterView.OnItemClickListener {

	final SearchResultsActivity activity;
	
	SearchResultsItemClickListener(SearchResultsActivity uActivity) {
		activity = uActivity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    CellItem it = activity.resultsAdapter.getItemAt(position);
	    if(it != null) {	    	
	    	if(it.type == CellType.MoreArticles) {
	    		activity.resultsAdapter.rebuildViewTypes();
                activity.resultsAdapter.notifyDataSetInvalidated();
                parent.requestLayout();
	    	}
	    	else if(it.type == CellType.ArticleCell && (it.data instanceof Article)) {
                Article article = (Article) it.data;
                boolean b = ABApp.requestAccess(article, activity);
                if(b) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.hold, R.anim.slide_top_out);
                }
	    	}
	    }
	}
}
