/*
 * Shows the favorites of one month. The constructor inflates the layout and wires the list to a
 * PinnwandDateAdapter with a footer bar, plus a selector panel with done and cancel buttons over a
 * DateListAdapter month list. onDestroy reloads favorites from the article cache into both
 * adapters and pops this screen when none remain; onRevealed and refresh both call it. onRevealed
 * and onDisappeared add and remove this dialog as favorites listener, and the adapter drives the
 * selector panel through setSelectorVisible.
 */
package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.cell.FooterBar;
import de.fennolia.android.list.DateListAdapter;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.FavoritesListener;

import java.util.Date;
import java.util.List;

public class PinnwandDateDialog extends ViewController implements FavoritesListener {
	
	/**
	 * Package-visible so the adapter and the click listeners can reach them.
	 */
	BaseActivity activity;
	ListView listView;
	PinnwandDateAdapter adapter;
	DateListAdapter dateAdapter;
	private View selectorLayout, contentView;
	private Button doneButton, cancelButton;
	private ListView dateListView;
	
	// Listener
	private AdapterView.OnItemClickListener itemClickListener = new PinnwandDateItemListener(this);
	private View.OnClickListener doneClickListener = new PinnwandDateDoneListener(this);
	private View.OnClickListener cancelClickListener = new PinnwandDateCancelListener(this);
	
	public PinnwandDateDialog(BaseActivity activity, Date date) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		contentView = inflater.inflate(R.layout.pinnwand_date_activity, null);
		listView = (ListView)contentView.findViewById(R.id.PinnwandDate_ListView);
		listView.setOnItemClickListener(itemClickListener);
		// Footer einfügen
		View footerView = inflater.inflate(R.layout.footer, null);
		FooterBar footerBar = new FooterBar(this.activity, footerView);
		footerView.setTag(footerBar);
		// On older Android versions, ListView only accepts footer views added before setAdapter.
		listView.addFooterView(footerView);
		// Selection View
		selectorLayout = contentView.findViewById(R.id.PinnwandDate_SelectorLayout);
		cancelButton = (Button)contentView.findViewById(R.id.PinnwandDate_SelectorCancelButton);
		cancelButton.setOnClickListener(cancelClickListener);
		doneButton = (Button)contentView.findViewById(R.id.PinnwandDate_SelectorDoneButton);
		doneButton.setOnClickListener(doneClickListener);
		// The adapter's constructor calls setSelectorVisible, so selectorLayout must already be
		// looked up at this point.
		adapter = new PinnwandDateAdapter(this, getContext(), date);
		listView.setAdapter(adapter);
		dateListView = (ListView)contentView.findViewById(R.id.PinnwandDate_DateListView);
		dateAdapter = new DateListAdapter(getContext());
		// The date adapter serves as both data source and click handler for the month list.
		dateListView.setOnItemClickListener(dateAdapter);
		dateListView.setAdapter(dateAdapter);
		// tracking
		ABApp app = ABApp.getInstance2();
		// The date is formatted for tracking, so it must not be null.
		app.getPurchaseStore().trackEvent("click", "pinnwand", "date/" + ABApp.getDateFormat().format(date), 0);
	}

	/**
	 * Showing the panel also scrolls the list to the top and preselects the month; hiding only
	 * hides it.
	 */
	public void setSelectorVisible(boolean visible, Date selectedDate) {
		if (visible) {
			selectorLayout.setVisibility(View.VISIBLE);
			listView.smoothScrollToPosition(0);
			dateAdapter.setSelectedDate(selectedDate);
		} else {
			selectorLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDisappeared() {
		super.onDisappeared();
		de.fennolia.android.model.ArticleStore store = ABApp.getInstance2().getArticleCache();
		if (store != null)
			store.removeFavoritesListener(this);
	}

	@Override
	public void onRevealed() {
		super.onRevealed();
		de.fennolia.android.model.ArticleStore store = ABApp.getInstance2().getArticleCache();
		if (store != null)
			store.addFavoritesListener(this);
		// Reloads favorites each time the screen is revealed, so changes made elsewhere show up.
		this.onDestroy();
		// tracking
		AgofTracker.trackPage(AgofEventType.ViewAppeared, "PinnwandDetails", true);
	}

	@Override
	public void refresh() {
		this.onDestroy();
	}
	
	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Liste der Favoriten ermitteln und Adapter neu befüllen
		ABApp app = ABApp.getInstance2();
		List<Article> favorites = app.getArticleCache().getFavorites();
		adapter.setArticles(favorites);
		// The month list gets the same keys as the header, or null when no favorite has a date.
		dateAdapter.setDates(adapter.rebuildViewTypes(), this.getContext().getString(R.string.pinnwand_all_dates));
		// Leaves the screen once no favorites remain, for example after the last one was removed.
		if ((favorites == null) || (favorites.size() == 0))
			this.getContainer().popViewController(true);
	}
	
}
