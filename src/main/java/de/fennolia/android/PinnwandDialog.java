/*
 * Shows the favorites overview. The constructor inflates the layout, attaches footer bars to both
 * the empty layout and the list, and wires the list to a PinnwandAdapter and the item listener.
 * onDestroy reloads favorites from the article cache into the adapter and switches between the
 * list and the empty layout. onRevealed and refresh both call it, and onRevealed and onDisappeared
 * add and remove this dialog as favorites listener.
 */
package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.cell.FooterBar;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.FavoritesListener;

import java.util.List;

public class PinnwandDialog extends ViewController implements FavoritesListener {
	
	BaseActivity activity;
	ListView listView;
	private View emptyLayout, contentView;
	PinnwandAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new PinnwandItemListener(this);
	
	public PinnwandDialog(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		contentView = inflater.inflate(R.layout.pinnwand_activity, null);
		emptyLayout = contentView.findViewById(R.id.Pinnwand_EmptyLayout);
		View emptyFooterView = contentView.findViewById(R.id.Pinnwand_EmptyFooter);
		// The empty layout gets its own footer bar because the list, together with its footer, is
		// hidden when there are no favorites.
		FooterBar footerBar = new FooterBar(this.activity, emptyFooterView);
		emptyFooterView.setTag(footerBar);
		listView = (ListView)contentView.findViewById(R.id.Pinnwand_ListView);
		listView.setOnItemClickListener(itemClickListener);
		// Footer einfügen
		View footerView = inflater.inflate(R.layout.footer, null);
		footerBar = new FooterBar(this.activity, footerView);
		footerView.setTag(footerBar);
		// On older Android versions, ListView only accepts footer views added before setAdapter.
		listView.addFooterView(footerView);
		adapter = new PinnwandAdapter(this, getContext());
		listView.setAdapter(adapter);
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
		// Reloads favorites each time the screen is revealed, so removals made on the month screen
		// show up.
		this.onDestroy();
		// tracking
		AgofTracker.trackPage(AgofEventType.ViewAppeared, "Pinnwand", true);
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
		// A null or empty favorites list shows the empty layout instead of the list.
		if ((favorites != null) && (favorites.size() > 0)) {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
}
