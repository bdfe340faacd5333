/*
 * Shows one news channel as a list of articles with ads mixed in, or an empty layout with a
 * spinner or reload button while there are no articles. The constructor builds the views and three
 * ads, fills the list, starts a channel load and requests ads. While the dialog is revealed, news
 * feed progress callbacks toggle the spinner and reload button and refill the list through
 * onDestroy. AdListener, ChannelItemClickListener and ReloadClickListener reach back into the
 * package-visible fields.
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
import de.fennolia.android.cell.NewsChannelHeaderHolder;
import de.fennolia.android.cell.StickyAdView;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.AdFormat;
import de.fennolia.android.model.AgofEventType;
import de.fennolia.android.model.AgofTracker;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.ChannelListener;
import de.fennolia.android.model.FavoriteChannelStore;
import de.fennolia.android.model.NewsChannel;
import de.fennolia.android.model.PageType;
import de.fennolia.android.model.SmartAdHelper;

import de.d360.android.sdk.v2.D360Sdk;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDialog extends ViewController implements ChannelListener {
	
	/**
	 * All three ads share this listener, and it decides by reference which ad a callback concerns.
	 */
	private ItemListener adListener = new AdListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new ChannelItemClickListener(this); 
	private View.OnClickListener reloadClickListener = new ReloadClickListener(this); 

    private View rootView;
	private View emptyLayout;
	ListView channelList;
	ArticleListAdapter adapter;
	private Button reloadButton;
	private ProgressBar progressBar;
	private NewsChannelHeaderHolder emptyHeader;
    
	NewsChannel channel;
	BaseActivity activity;
    
    /**
     * bannerAd and footerAd live inside the list as cells, while stickyAd sits in the layout's own
     * slot and is only shown or hidden.
     */
    StickyAdView bannerAd;
    StickyAdView footerAd;
    StickyAdView stickyAd;

	public ChannelDialog(BaseActivity context, NewsChannel channel) {
		super(context);
		this.activity = context;
		this.channel = channel;

		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		// rootview
		rootView = inflater.inflate(R.layout.news_channel_activity, null);
		
		// list
		channelList = (ListView) rootView.findViewById(R.id.NewsChannel_ListView);
		channelList.setOnItemClickListener(itemClickListener);
        
        // bottom
        View bottomPadding = inflater.inflate(R.layout.footer, null);
        bottomPadding.setTag(new FooterBar(activity, bottomPadding));
        // addFooterView comes before setAdapter because older Android versions reject footers
        // added after the adapter is set.
        channelList.addFooterView(bottomPadding);

        // adapter
		adapter = new ArticleListAdapter(this);

		// set adapter
		channelList.setAdapter(adapter);
		
		android.content.Context fullsize = this.activity.getDialogContext();
		
		// The sticky ad gets the banner height plus a sticky duration and starts hidden until
		// AdLoadedRunnable shows it. Footer and banner ads get fresh ad_cell views of their own
		// heights, which the list inserts once they are loaded.
		stickyAd = new StickyAdView(fullsize, rootView.findViewById(R.id.NewsChannel_StickyAd), adListener, getContext().getResources().getInteger(R.integer.kAdBannerHeight), getContext().getResources().getInteger(R.integer.kAdStickyDuration));
		stickyAd.getContainer().setVisibility(View.GONE);
		footerAd = new StickyAdView(fullsize, inflater.inflate(R.layout.ad_cell, null), adListener, getContext().getResources().getInteger(R.integer.kAdFooterHeight));
		bannerAd = new StickyAdView(fullsize, inflater.inflate(R.layout.ad_cell, null), adListener, getContext().getResources().getInteger(R.integer.kAdBannerHeight));
		
		emptyLayout = rootView.findViewById(R.id.NewsChannel_EmptyLayout);
		
		reloadButton = (Button)rootView.findViewById(R.id.NewsChannel_ReloadButton);
		reloadButton.setOnClickListener(reloadClickListener);
		
		progressBar = (ProgressBar)rootView.findViewById(R.id.NewsChannel_ProgressBar);
		
		View bottomBar = rootView.findViewById(R.id.NewsChannel_EmptyFooter);
		bottomBar.setTag(new FooterBar(activity, bottomBar));

		emptyHeader = new NewsChannelHeaderHolder(rootView.findViewById(R.id.NewsChannel_EmptyHeader));
		emptyHeader.setChannel(this.channel);

		// Called here so the list or the empty layout reflects whatever articles the channel
		// already holds before load(false) starts; the load callbacks call it again later.
		onDestroy();
		
        this.channel.load(false);
		
        updateAds();
        
        ABApp.getInstance2().getPurchaseStore().trackEvent("click", "channel", channel.getId(), 0);
		
	      JSONObject parameters = new JSONObject();
	      try {
	          parameters.put("name", "SectionViewed");
	          parameters.put("value", channel.getPath());
	          D360Sdk.trackEventWithParameters("TrackView", parameters);
	      } catch (JSONException ex) {

	      }        
	}
	
	/**
	 * Requests footer, banner and sticky ads for the channel page and asks for an interstitial; ad
	 * results come back through adListener.
	 */
	private void updateAds() {
        SmartAdHelper.sendAdRequest(getContext(), footerAd, AdFormat.Footer, PageType.Channel);
        SmartAdHelper.sendAdRequest(getContext(), bannerAd, AdFormat.Banner, PageType.Channel);
        SmartAdHelper.sendAdRequest(getContext(), stickyAd, AdFormat.Sticky, PageType.Channel);
        SmartAdHelper.loadInterstitial(activity, PageType.Channel);
	}


	@Override
	public void onChannelStarted(NewsChannel channelStartedLoading) {
		// Callbacks arrive for every channel the news feed loads, so each handler first checks
		// that the callback concerns this dialog's channel.
		if (channel.equals(channelStartedLoading)) {
			adapter.notifyDataSetChanged();
			emptyHeader.setChannel(channel);
			// While loading, the spinner replaces the reload button; onChannelFinished swaps them
			// back.
			progressBar.setVisibility(ProgressBar.VISIBLE);
			reloadButton.setVisibility(Button.GONE);
		}
		
		
	}

	@Override
	public void onChannelFailed(NewsChannel channelStartedLoading) {
		if (channel.equals(channelStartedLoading)) {
			// Success and failure both refill through onDestroy, which picks the list or the empty
			// layout from the articles now held.
			onDestroy();
		}
		
	}

	@Override
	public void onChannelSucceeded(NewsChannel channelStartedLoading) {
		if (channel.equals(channelStartedLoading)) {
			onDestroy();
		}
	}
	
	@Override
	public void onDisappeared() {
		// The listener is removed on disappear and added on reveal, so only a visible dialog
		// reacts to feed progress; a null news feed is skipped.
		super.onDisappeared();
		FavoriteChannelStore newsFeed = ABApp.getInstance2().getNewsFeed();
		if (newsFeed != null) {
			newsFeed.removeProgressListener(this);
		}
	}

	@Override
	public void onChannelFinished(NewsChannel channelStartedLoading) {
		if (channel.equals(channelStartedLoading)) {
			adapter.notifyDataSetChanged();
			emptyHeader.setChannel(channel);
			progressBar.setVisibility(ProgressBar.GONE);
			reloadButton.setVisibility(Button.VISIBLE);
		}
	}

	@Override
	public void onRevealed() {
		super.onRevealed();
		FavoriteChannelStore newsFeed = ABApp.getInstance2().getNewsFeed();
		if (newsFeed != null) {
			newsFeed.addProgressListener(this);
		}
		// Each reveal records a page view with the channel's ivw code.
		AgofTracker.trackPage(AgofEventType.ViewAppeared, channel.getIvwCode(), false);
	};

	@Override
	public View getView() {
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// Refills the list: setArticles hands the channel's articles to the adapter, then the
		// footer and banner ads, if loaded, are inserted again at their resource positions.
		super.onDestroy();
        List<Article> articles = channel.getArticles();
        adapter.setArticles(articles);
        // A null or empty article list shows the empty layout instead, and its spinner or reload
        // button follows channel.isLoading().
        if (articles != null && articles.size() > 0) {
    		if (footerAd.isAdLoaded()) {
    			adapter.addAfterHeader(CellType.FooterAd, footerAd.getContainer(), activity.getResources().getInteger(R.integer.AD_FOOTER_IN_CHANNELS_POSITION));
    		}
    		if (bannerAd.isAdLoaded()) {
        		adapter.addAfterHeader(CellType.BannerAd, bannerAd.getContainer(), activity.getResources().getInteger(R.integer.AD_BANNER_IN_CHANNELS_POSITION));
    		}
    		emptyLayout.setVisibility(View.GONE);
    		channelList.setVisibility(ListView.VISIBLE);
        } else {
    		if (channel.isLoading()) {
    			progressBar.setVisibility(ProgressBar.VISIBLE);
    			reloadButton.setVisibility(Button.GONE);
    		} else {
    			progressBar.setVisibility(ProgressBar.GONE);
    			reloadButton.setVisibility(Button.VISIBLE);
    		}
    		emptyLayout.setVisibility(View.VISIBLE);
    		channelList.setVisibility(ListView.GONE);
        }
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The ads are released only on detach, not in onDestroy, because onDestroy runs repeatedly
		// while the dialog is alive.
		stickyAd.destroy();
		footerAd.destroy();
		bannerAd.destroy();
	}
	
}
