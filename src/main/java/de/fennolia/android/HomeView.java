/*
 * Home screen controller. It shows a list of news channels built by HomeAdapter, with a footer, a
 * sticky ad above the list, an inline banner ad and an empty layout. It listens to the app's
 * FavoriteChannelStore while revealed, and each load or state callback is posted to the UI thread
 * as a small runnable. The onDestroy method rebuilds the list from the store and chooses between
 * the list and the empty layout; the constructor and the refresh runnables call it. onDetach
 * destroys both ad views.
 */
package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obnomex.uilib.clouddialog.ViewController;

import de.fennolia.android.cell.FooterBar;
import de.fennolia.android.cell.ItemListener;
import de.fennolia.android.cell.StickyAdView;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.AdFormat;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.DataLoadListener;
import de.fennolia.android.model.FavoriteChannelStore;
import de.fennolia.android.model.PageType;
import de.fennolia.android.model.SmartAdHelper;

class HomeView extends ViewController implements DataLoadListener {

	private View rootView;
	/**
	 * These fields are package-private so the home listeners and runnables in this package can
	 * reach them.
	 */
	ListView listView;
	HomeAdapter adapter;

	/**
	 * The sticky ad lives in the root layout and starts GONE. The banner ad is inflated separately
	 * and only appears as an adapter cell.
	 */
	StickyAdView stickyAd;
	StickyAdView bannerAd;

	View emptyLayout;
	Button reloadButton;
	ProgressBar progressBar;

	BaseActivity activity;

	// Listener
	private ItemListener adListener = new HomeAdListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new HomeItemClickListener(this);

	private View.OnClickListener reloadClickListener = new HomeReloadClickListener(this);

	public HomeView(final BaseActivity activity) {
		super(activity);
		this.activity = activity;

		// Load home view
		LayoutInflater inflater = LayoutInflater.from(getContext());
		rootView = inflater.inflate(R.layout.home_activity, null);

		// Setup list
		listView = (ListView) rootView.findViewById(R.id.Home_ListView);
		listView.setOnItemClickListener(itemClickListener);

		// Footer
		View footer = inflater.inflate(R.layout.footer, null);
		FooterBar footerBar = new FooterBar(this.activity, footer);
		footer.setTag(footerBar);
		// Added before setAdapter; ListView required this order for footers before Android 4.4.
		listView.addFooterView(footer);

		// Setup adapter
		adapter = new HomeAdapter(this);
		listView.setAdapter(adapter);

		// Setup sticky ad
		stickyAd = new StickyAdView(this.activity.getDialogContext(),
				rootView.findViewById(R.id.Home_StickyAd), this.adListener, getContext().getResources().getInteger(R.integer.kAdBannerHeight),
				getContext().getResources().getInteger(R.integer.kAdStickyDuration));
		// Stays hidden until the ad listener reports the sticky ad as selected;
		// HomeAdShownRunnable then shows it.
		stickyAd.getContainer().setVisibility(View.GONE);

		// init banners
		bannerAd = new StickyAdView(this.activity.getDialogContext(), inflater.inflate(R.layout.ad_cell, null), adListener, getContext()
				.getResources().getInteger(R.integer.kAdBannerHeight));

		// Empty layout
		emptyLayout = rootView.findViewById(R.id.Home_EmptyLayout);
		reloadButton = (Button) rootView.findViewById(R.id.Home_ReloadButton);
		reloadButton.setOnClickListener(reloadClickListener);

		progressBar = (ProgressBar) rootView.findViewById(R.id.Home_ProgressBar);

		View emptyFooter = rootView.findViewById(R.id.Home_EmptyFooter);
		FooterBar emptyFooterBar = new FooterBar(this.activity, emptyFooter);
		emptyFooter.setTag(emptyFooterBar);

		// Trigger update
		onDestroy();

		// Register ads
		registerAds();
	}

	/**
	 * Sends requests for both ad views and starts loading a home-page interstitial; the
	 * constructor calls it once.
	 */
	private void registerAds() {
		// home - sticky
		SmartAdHelper.sendAdRequest(getContext(), stickyAd, AdFormat.Sticky, PageType.Home);

		// home - banner
		SmartAdHelper.sendAdRequest(getContext(), bannerAd, AdFormat.Banner, PageType.Home);

		// trigger interstitial
		SmartAdHelper.loadInterstitial(activity, PageType.Home);
	}

	@Override
	public void onDisappeared() {
		// Mirrors onRevealed: while hidden, this view gets no store changes and the adapter gets
		// no progress updates.
		super.onDisappeared();

		FavoriteChannelStore feedStore = ABApp.getInstance2().getNewsFeed();
		if (feedStore != null) {
			feedStore.removeChangeListener(this);
			feedStore.removeProgressListener(adapter);
		}
		adapter.resumeTeasers();
	}

	@Override
	public void onRevealed() {
		super.onRevealed();

		FavoriteChannelStore feedStore = ABApp.getInstance2().getNewsFeed();
		if (feedStore != null) {
			feedStore.addChangeListener(this);
			feedStore.addProgressListener(adapter);
		}
		// Listeners are added here and removed in onDisappeared, so store events reach this view
		// between a reveal and the next disappearance.
		adapter.rebuildViewTypes();

		// Register agof page
		AgofTracker.trackPage(AgofEventType.ViewAppeared, "00", false);
	}

	@Override
	public void onLoadStarted() {
		// Each store callback is posted with runOnUiThread because its runnable changes views.
		activity.runOnUiThread(new HomeShowLoadingRunnable(this));
	}

	@Override
	public void onLoadSucceeded() {
		activity.runOnUiThread(new HomeListRefreshRunnable(this));
	}

	@Override
	public void onLoadFailed() {
		activity.runOnUiThread(new HomeEmptyStateRunnable(this));
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void onStateChanged() {
		activity.runOnUiThread(new HomeListRelayoutRunnable(this));
	}

	/**
	 * Refreshes rather than tears down. It loads the favorite and main channels from the store, or
	 * clears them when there is no store, then shows either the list or the empty layout. When
	 * there are channels and the banner has already loaded, the banner is placed again at its
	 * configured cell position. A banner that loads later is placed by HomeAdShownRunnable.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		FavoriteChannelStore feedStore = ABApp.getInstance2().getNewsFeed();
		if (feedStore != null) {
			adapter.setChannels(feedStore.getFavoriteChannels(), feedStore.getMainChannel());
		} else {
			adapter.setChannels(null, null);
		}

		// Update empty layout
		if (adapter.getChannelCount() > 0) {
			if (bannerAd.isAdLoaded()) {
				adapter.replaceCell(CellType.BannerAd, bannerAd.getContainer(), activity.getResources().getInteger(
						R.integer.AD_BANNER_IN_HOME_POSITION));
			}

			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			// With no channels, a missing store or a ready store shows the progress bar. A store
			// that exists but is not ready shows the reload button instead.
			if (feedStore == null || feedStore.isReady()) {
				progressBar.setVisibility(View.VISIBLE);
				reloadButton.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
				reloadButton.setVisibility(View.VISIBLE);
			}

			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDetach() {
		// The ad views are destroyed here and not in onDestroy, which runs on every list refresh.
		super.onDetach();

		stickyAd.destroy();
		bannerAd.destroy();
	}

}
