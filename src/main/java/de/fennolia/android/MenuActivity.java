/*
 * Shows the channel menu as a drag-sortable list with a search box header, filled from the shared
 * FavoriteChannelStore. The store's load callbacks rebuild the menu. A search starts
 * SearchResultsActivity with request code 666, and a cancelled result from it closes the menu as
 * well.
 */
package de.fennolia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.mobeta.android.dslv.DragSortListView;

import de.fennolia.android.cell.SearchBoxHolder;
import de.fennolia.android.cell.SearchListener;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.DataLoadListener;
import de.fennolia.android.model.FavoriteChannelStore;

public class MenuActivity extends BaseActivity implements SearchListener, DataLoadListener {
	private DragSortListView menuList;
	private ImageButton backButton;
	MenuAdapter menuAdapter;

	private View.OnClickListener backClickListener = new MenuCloseClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(this);
	
	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLoadSucceeded() {
		// Success and failure both rebuild from whatever channels the store holds now, so the menu
		// reflects even partially loaded data.
		FavoriteChannelStore newsFeed = ABApp.getAppInstance().getNewsFeed();
		if (newsFeed != null) {
			menuAdapter.rebuildMenu(newsFeed.getChannels(), newsFeed.getFavoriteChannels(), newsFeed.getMainChannel());
		}
	}

	@Override
	public void onLoadFailed() {
		FavoriteChannelStore newsFeed = ABApp.getAppInstance().getNewsFeed();
		if (newsFeed != null) {
			menuAdapter.rebuildMenu(newsFeed.getChannels(), newsFeed.getFavoriteChannels(), newsFeed.getMainChannel());
		}
	}

	@Override
	public void onStateChanged() {
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
	    // 666 is the request code used by onSearch. SearchResultsActivity sets RESULT_OK on
	    // creation and on back, so only a cancelled result closes the menu too, with the menu's
	    // own exit animation.
	    if (requestCode == 666) {
	    	if (resultCode == Activity.RESULT_CANCELED) {
	    		// search was canceled
	    		finish();
	    		overridePendingTransition(R.anim.hold, R.anim.menu_out);
	    	}
	    }
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.menu_out);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_activity);
        backButton = (ImageButton) findViewById(R.id.Menu_BackButton);
        backButton.setOnClickListener(backClickListener);
        menuList = (DragSortListView) findViewById(R.id.Menu_ListView);
        menuList.setOnItemClickListener(itemClickListener);

        LayoutInflater inflater = LayoutInflater.from(this);
        
        // add search header
        View searchBoxItem = inflater.inflate(R.layout.menu_search, null);
        // The holder receives this activity twice, once as the Context and once as the
        // SearchListener whose onSearch runs the query.
        searchBoxItem.setTag(new SearchBoxHolder(this, this, searchBoxItem));
        // The header is added before setAdapter is called below, which is the order ListView
        // expects for header views.
        menuList.addHeaderView(searchBoxItem);

        menuAdapter = new MenuAdapter(this);
        // The adapter receives drop events, so dragging an item reorders the menu data.
        menuList.setDropListener(menuAdapter);

        // One controller serves both as the float view manager and as the touch listener for
        // dragging.
        MenuDragController controller = new MenuDragController(this, menuList, menuAdapter);
        menuList.setFloatViewManager(controller);
        menuList.setOnTouchListener(controller);
        
        FavoriteChannelStore newsFeed = ABApp.getAppInstance().getNewsFeed();
        if (newsFeed != null) {
        	// Registers for store changes only when a store exists. onDestroy removes the same
        	// listener so that the destroyed activity gets no further callbacks.
        	newsFeed.addChangeListener(this);
            menuAdapter.rebuildMenu(newsFeed.getChannels(), newsFeed.getFavoriteChannels(), newsFeed.getMainChannel());
        }

        menuList.setAdapter(menuAdapter);
    }

	@Override
    protected void onDestroy() {
    	super.onDestroy();

		FavoriteChannelStore newsFeed = ABApp.getAppInstance().getNewsFeed();
		if (newsFeed != null) {
 			newsFeed.removeChangeListener(this);
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Forces a fresh layout pass on return, for example after coming back from search.
		menuList.requestLayout();

        // track page view
        AgofTracker.trackPage(AgofEventType.ViewAppeared, "Menu", true);
	}
	
	@Override
	public void onSearch(String query) {
		Intent searchIntent = new Intent(this, SearchResultsActivity.class);
		searchIntent.putExtra("TextToSearch", query);
		startActivityForResult(searchIntent, 666);
		overridePendingTransition(R.anim.slide_top_in, R.anim.hold);
	}
}
