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
import de.fennolia.android.model.AdFormat;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.ArticleListener;
import de.fennolia.android.model.ArticleStore;
import de.fennolia.android.model.PageType;
import de.fennolia.android.model.SmartAdHelper;

/**
 * The Class <code>ArticleView</code> manages the normal view to display an {@link Article}.
 */
public class ArticleView extends ViewController implements ArticleListener
{
	BaseActivity activity;
	Article article;
	private View contentView;
	private View rootView;
	StickyAdView stickyAd;
	StickyAdView footerAd;
	StickyAdView bannerAd;
	private ListView listView;
	ArticleAdapter adapter;
	private View emptyLayout;
	private Button reloadButton;
	private ProgressBar progressBar;
	private Button pinnwandButton;
	/**
	 * Set once the AGOF page view has been sent, so the view is counted at most once per
	 * ArticleView.
	 */
	private boolean viewTracked;
	
    /**
     * <code>OnItemClickListener</code> for <code>ListView</code>.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    /**
     * <code>OnClickListener</code> for reload button.
     */
    private View.OnClickListener reloadListener = new ArticleReloadClickListener(this);
    
    /**
	 * <code>OnClickListener</code> for pinnwand button.
	 */
	private View.OnClickListener pinnwandListener = new PinnwandClickListener(this);
	
	/**
	 * A <code>ItemListener</code> callback for ads. 
	 */
	private ItemListener adListener = new ArticleAdListener(this);
	
	/**
	 * The <code>ArticleView</code> constructor.
	 *
	 * @param activity the {@link BaseActivity} this view is contained
	 * @param article the {@link Article} to display
	 */
	public ArticleView(BaseActivity activity, Article article)
	{
		super(activity);
		this.activity = activity;
		this.article = article;
		viewTracked = false;

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// inflate layout
		rootView = inflater.inflate(R.layout.article_activity, null);
		contentView = rootView.findViewById(R.id.Article_ContentView);
		listView = (ListView)rootView.findViewById(R.id.Article_ListView);
		listView.setOnItemClickListener(itemClickListener);

		// footer bar
		View bar = inflater.inflate(R.layout.footer, null);
		// The footer bar object is kept as the view's tag so it lives as long as the view.
		bar.setTag(new FooterBar(activity, bar));
		listView.addFooterView(bar);

		// create sticky ad
		stickyAd = new StickyAdView(
				activity.getDialogContext(), 
				rootView.findViewById(R.id.Article_StickyAd), 
				adListener, 
				getContext().getResources().getInteger(R.integer.kAdBannerHeight),
				getContext().getResources().getInteger(R.integer.kAdStickyDuration));
		// The sticky ad stays hidden until AdShowRunnable reports it as loaded.
		stickyAd.getContainer().setVisibility(View.GONE);
		
		// create footer ad
		View footerAdLayout = inflater.inflate(R.layout.ad_cell, null); 
		footerAd = new StickyAdView(
			activity.getDialogContext(),
			footerAdLayout, 
			adListener, 
			getContext().getResources().getInteger(R.integer.kAdFooterHeight));
		
		// create banner ad
		bannerAd = new StickyAdView(
				activity.getDialogContext(),
				inflater.inflate(R.layout.ad_cell, null), 
				adListener, 
				getContext().getResources().getInteger(R.integer.kAdBannerHeight));
		
		// empty layout
		emptyLayout = rootView.findViewById(R.id.Article_EmptyLayout);
		reloadButton = (Button)rootView.findViewById(R.id.Article_ReloadButton);
		reloadButton.setOnClickListener(reloadListener);
		progressBar = (ProgressBar)rootView.findViewById(R.id.Article_ProgressBar);
		
		// empty footer bar
		bar = rootView.findViewById(R.id.Article_EmptyFooter);
		bar.setTag(new FooterBar(activity, bar));
		
		// pinnwand button
		pinnwandButton = (Button)rootView.findViewById(R.id.Article_PinnwandButton);
		pinnwandButton.setOnClickListener(pinnwandListener);
		
		// create adapter
		adapter = new ArticleAdapter(this);
		listView.setAdapter(adapter);
		
		// Runs the loading work right away: starts a load if the article is stale, sets the first
		// visibility state and requests the ads.
		onDestroy(); // we are already visible
		
		// some stats:
		ABApp.getInstance2().getPurchaseStore().trackEvent("click", "article", article.getId() + "", 0);
	}
	
	/**
	 * Requests the different ad formats and the interstitial for this page.
	 */
	private void loadAds()
	{
		// Each StickyAdView gets one request with its own format; the results arrive through
		// adListener.
		SmartAdHelper.sendAdRequest(getContext(), stickyAd, AdFormat.Sticky, PageType.Article);
		SmartAdHelper.sendAdRequest(getContext(), bannerAd, AdFormat.Banner, PageType.Article);
		SmartAdHelper.sendAdRequest(getContext(), footerAd, AdFormat.Footer, PageType.Article);
		SmartAdHelper.loadInterstitial(activity, PageType.Article);		
	}
	
	private void updateViews()
	{
		// Three states: loading shows the spinner, a stale or uncached article shows the reload
		// button, and anything else shows the content.
		if (article.isLoading()) {
			reloadButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.INVISIBLE);
			pinnwandButton.setVisibility(View.INVISIBLE);
		} else {
			// An article that is not from the cache is treated like a stale one and waits for a
			// reload.
			if (article.isStale() || !article.isFromCache()) {
				reloadButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				emptyLayout.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.INVISIBLE);
				pinnwandButton.setVisibility(View.INVISIBLE);
			} else {
				// The flag is set even when tracking is skipped, so later refreshes do not count
				// the page again.
				if (!viewTracked)
					AgofTracker.trackPage(AgofEventType.ViewAppeared, article.getIvwCode(), true);
				viewTracked = true;
				updatePinnwandButton();
				pinnwandButton.setVisibility(View.VISIBLE);
				// The list is rebuilt from the article content only once the content is usable.
				adapter.rebuildViewTypes();
				contentView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Updates the caption of the pinnwand button.
	 */
	final void updatePinnwandButton()
	{
		ArticleStore store = ABApp.getInstance2().getArticleCache();
		// With no store the caption stays as it was.
		if (store != null)
			if (!store.isFavorite(article))
				pinnwandButton.setText(R.string.add_article_to_pinnwand);
			else
				pinnwandButton.setText(R.string.remove_article_to_pinnwand);
	}
	
	/**
	 * Called when loading of an {@link Article} has been started.
	 *
	 * @param article the related {@link Article}
	 */
	public void onStarted(Article article)
	{
		// The store reports on every article, so events for other articles are ignored here.
		if (this.article.equals(article))
			updateViews();
	}
	
	/**
	 * Called when loading of an {@link Article} has finished.
	 *
	 * @param article the finished {@link Article}
	 */
	public void onFinished(Article article)
	{
	}

	/**
	 * Called when loading a related articles finished.
	 * 
	 * @param article the finished {@link Article}
	 */
	public void onRelatedFinished(Article article)
	{
		if (this.article.equals(article))
			adapter.addRelatedArticles();
	}
	
	/**
	 * Called when loading of related articles has started.
	 *
	 * @param article the related {@link Article}
	 */
	public void onRelatedStarted(Article article)
	{
	}
	
	/**
	 * Called when loading of an {@link Article} succeeded. 
	 *
	 * @param article the related {@link Article}
	 */
	public void onSuccess(Article article)
	{
		if (this.article.equals(article)) {
			updateViews();
			this.article.fetchRelatedAsync();
		}
	}

	/**
	 * Called when loading of an {@link Article} failed. 
	 *
	 * @param article the related {@link Article}
	 */
	public void onFailed(Article article)
	{
		// Related articles are fetched after a failed load too.
		if (this.article.equals(article)) {
			updateViews();
			// load related articles
			this.article.fetchRelatedAsync();
		}		
	}
	
	/**
	 * Returns the root <code>View</code> for this screen.
	 *
	 * @return the root <code>View</code> for this screen.
	 */
	public View getView()
	{
		return rootView;
	}
	
	@Override
	public void onRevealed()
	{
		super.onRevealed();
		
		
        // register for listener to receive Article updates
        ArticleStore store = ABApp.getInstance2().getArticleCache();
        // The listener is registered only while the view is shown and removed again in
        // onDisappeared.
        if (store != null) {
        	store.addArticleListener(this);
        	updatePinnwandButton();
        }
        // start ticker of views with scrollers
        adapter.pauseAds();
	}

	
	@Override
	public void onDisappeared()
	{
		super.onDisappeared();
		
        // de-register
        ArticleStore store = ABApp.getInstance2().getArticleCache();
        if (store != null)
        	store.removeArticleListener(this);
        // clear views
        adapter.clearItemViews();
        // stop ticker of views with scrollers
        adapter.resumeAds();
	}
	
    /**
     * Called when the <code>View</code> becomes visible.
     */
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	// load the article if it is stale and not already loading
    	if (article.isStale() && !article.isLoading())
    		article.load();
      	updateViews();

      	loadAds();
    }
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// The ads are released here, so they must not be used after detach.
		stickyAd.destroy();
		footerAd.destroy();
		bannerAd.destroy();
	}
}
