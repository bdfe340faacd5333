/*
 * Runs a search for the query passed in the TextToSearch extra and shows the results. The query
 * goes to the shared FavoriteChannelStore, whose loading, loaded and failed callbacks switch the
 * screen between four states: loading, error with reload, no results, and the result list. The
 * activity registers with the store before starting the search and unregisters in onDestroy. Both
 * back paths leave RESULT_OK as the result.
 */
package de.fennolia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.fennolia.android.cell.FooterBar;
import de.fennolia.android.cell.SearchHeader;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.ArticleListListener;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.FavoriteChannelStore;

import java.util.List;

public class SearchResultsActivity extends BaseActivity implements ArticleListListener {
	private Button backButton;
	private ProgressBar progressBar;
	private Button reloadButton;
	private View emptyLayout;
	private View emptyHeader;
	private SearchHeader emptyHeaderHelper;
	ListView resultsList;
	SearchResultsAdapter resultsAdapter;
	
	private View.OnClickListener backClickListener = new SearchResultsCloseListener(this);
	private View.OnClickListener reloadClickListener = new SearchHeaderClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new SearchResultsItemClickListener(this);
	
	String query;
	
	/**
	 * Picks one of four layouts. Loading shows the spinner. A null list means failure and shows
	 * the reload button. An empty list shows the no-results header. Any other list fills the
	 * adapter and shows the results. The adapter is emptied in every state except the last.
	 */
	private void showState(boolean loading, List<Article> articles) {
		if (loading) {
			resultsAdapter.setArticles(null);
			resultsList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			reloadButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			emptyHeader.setVisibility(View.INVISIBLE);
		} else {
			if(articles == null) {
				resultsAdapter.setArticles(null);
				resultsList.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				reloadButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				emptyHeader.setVisibility(View.INVISIBLE);
			} else {
				if (articles.size() == 0) {
					resultsAdapter.setArticles(null);
					resultsList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					reloadButton.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					emptyHeader.setVisibility(View.VISIBLE);
				} else {
					resultsAdapter.setArticles(articles);
					emptyLayout.setVisibility(View.GONE);
					reloadButton.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					emptyHeader.setVisibility(View.INVISIBLE);
					resultsList.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onListLoading(String feedQuery) {
		// The store is shared, so callbacks for other queries can arrive. Only a case-insensitive
		// match with this screen's query, for example "Sport" against "sport", changes the view.
		if (query.equalsIgnoreCase(feedQuery)) {
			showState(true, null);
		}
	}

	@Override
	public void onListLoaded(String feedQuery, List<Article> articles) {
		if (query.equalsIgnoreCase(feedQuery)) {
			showState(false, articles);
		}
	}

	@Override
	public void onListFailed(String feedQuery) {
		if (query.equalsIgnoreCase(feedQuery)) {
			showState(false, null);
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK tells MenuActivity to stay open when the user returns with back.
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_top_out);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity);
        
        query = getIntent().getStringExtra("TextToSearch");
        
        backButton = (Button) findViewById(R.id.Search_BackButton);
        backButton.setOnClickListener(backClickListener);
        reloadButton = (Button) findViewById(R.id.Search_ReloadButton);
        reloadButton.setOnClickListener(reloadClickListener);
        progressBar = (ProgressBar) findViewById(R.id.Search_ProgressBar);
        emptyHeader = findViewById(R.id.Search_EmptyHeader);
        emptyHeaderHelper = new SearchHeader(emptyHeader);
        // The empty header is prepared once, with a count of 0, for the no-results state.
        emptyHeaderHelper.showResults(this, this.query, 0);
        View emptyFooter = findViewById(R.id.Search_EmptyFooter);
        emptyFooter.setTag(new FooterBar(this, emptyFooter));
        emptyLayout = findViewById(R.id.Search_EmptyLayout);

        resultsList = (ListView) findViewById(R.id.Search_ListView);
        resultsList.setOnItemClickListener(itemClickListener);

		// add footer view
		LayoutInflater inflater = LayoutInflater.from(this);
		View articleFooter = inflater.inflate(R.layout.footer, null);
		FooterBar footerBar = new FooterBar(this, articleFooter);
		// The footer is added before setAdapter, as ListView expects.
		resultsList.addFooterView(articleFooter);
		articleFooter.setTag(footerBar);
        
        resultsAdapter = new SearchResultsAdapter(this);

        resultsList.setAdapter(resultsAdapter);

        // Sets OK as the default result, so finishing by any path that does not set a result is
        // not read as cancelled.
        setResult(Activity.RESULT_OK);
        
        // get news feed store
        FavoriteChannelStore newsFeed = ABApp.getAppInstance().getNewsFeed();
        if(newsFeed != null) {
        	// register listener and start the search
        	newsFeed.addUpdateListener(this);
        	newsFeed.search(query);
        }

        // track search
        ABApp.getAppInstance().getPurchaseStore().trackEvent("click", "search", query, 0);
    }

	@Override
    protected void onDestroy() {
    	super.onDestroy();

		FavoriteChannelStore newsFeed = ABApp.getAppInstance().getNewsFeed();
		if (newsFeed != null) {
 			newsFeed.removeUpdateListener(this);
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		
        // track page view
        AgofTracker.trackPage(AgofEventType.ViewAppeared, "Search", true);
	}
}
