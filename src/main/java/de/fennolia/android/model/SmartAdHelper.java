/*
 * Resolves Smart AdServer site, format and page ids from app resources and passes them to banner
 * views, interstitials and the video player config. When debugMode is true, each lookup returns
 * its _DEBUG resource instead, and all formats share the debug banner format id. Each public
 * method reads the resources afresh on every call.
 */
package de.fennolia.android.model;

import android.content.Context;

import com.smartadserver.android.videolibrary.SASPlayerAdConfig;
import com.smartadserver.android.videolibrary.SASVideoView;

import de.fennolia.android.BaseActivity;
import de.fennolia.android.R;
import de.fennolia.android.cell.StickyAdView;

public class SmartAdHelper {
	
	/**
	 * Switches every id lookup to the _DEBUG resources and turns on video ad test mode.
	 */
	private static boolean debugMode = false;

	private static int getSiteId(Context context) {
		if (SmartAdHelper.isDebug()) {
			return context.getResources().getInteger(R.integer.kSmartAdServerSiteId_DEBUG);
		} else {
			return context.getResources().getInteger(R.integer.kSmartAdServerSiteId);
		}
	}
	
	private static int getAdFormatId(Context context, AdFormat pageType) {
		// -1 is returned only for a format that no case handles.
		int formatId = -1;
		
		if (SmartAdHelper.isDebug()) {
			formatId = context.getResources().getInteger(R.integer.kSmartAdServerFormatBannerId_DEBUG);
		} else {
			switch (pageType) {
				case Banner:
					formatId = context.getResources().getInteger(R.integer.kSmartAdServerFormatBannerId);
					break;
				case Sticky:
					formatId = context.getResources().getInteger(R.integer.kSmartAdServerFormatStickyId);
					break;
				case Footer:
					formatId = context.getResources().getInteger(R.integer.kSmartAdServerFormatFooterId);
					break;
				default:
					break;
			}
		}
		
		return formatId;
	}
	
	private static int getInterstitialFormatId(Context context) {
		int formatId = -1;
		
		if (SmartAdHelper.isDebug()) {
			formatId = context.getResources().getInteger(R.integer.kSmartAdServerFormatInterstitalId_DEBUG);
		} else {
			formatId = context.getResources().getInteger(R.integer.kSmartAdServerFormatInterstitalId);
		}
		
		return formatId;
	}
	
	public static SASPlayerAdConfig createVideoAdConfig(Context context) {
		if (SmartAdHelper.isDebug()) {
			// Test mode is switched on globally in SASVideoView and is not switched off here.
			SASVideoView.setAdTestModeEnabled(true);
		}
		
		// Built from the video network, site, page, preroll and postroll resources in that order,
		// plus an empty string.
		SASPlayerAdConfig videoAdConfig = new SASPlayerAdConfig(
				context.getResources().getInteger(R.integer.kSmartAdVideoNetworkId),
				context.getResources().getInteger(R.integer.kSmartAdVideoSiteId),
				context.getResources().getString(R.string.kSmartAdVideoPageId),
				context.getResources().getInteger(R.integer.kSmartAdVideoPrerollFormatId),
				context.getResources().getInteger(R.integer.kSmartAdVideoPostrollFormatId),
				"");
		
		return videoAdConfig;
	}
	
	private static boolean isDebug() {
		return SmartAdHelper.debugMode;
	}

	private static String getPageId(Context context, PageType pageType) {
		// Null is returned for a page type that no case handles.
		String pageId = null;
		
		if (SmartAdHelper.isDebug()) {
			pageId = context.getResources().getString(R.string.kSmartAdServerPageId_DEBUG);
		} else {
			switch (pageType) {
				case Home:
					pageId = context.getResources().getString(R.string.kSmartAdServerHomePageId);
					break;
				case Channel:
					pageId = context.getResources().getString(R.string.kSmartAdServerChannelsPageId);
					break;
				case Article:
					pageId = context.getResources().getString(R.string.kSmartAdServerArticlePageId);
					break;
				default:
					break;
			}
		}
		
		return pageId;
	}
	
	/**
	 * Here pageType is the AdFormat and adPage is the PageType; the local pageId holds the format
	 * id, so loadAd receives the site id, the format id and the page id string.
	 */
	public static void sendAdRequest(Context context, StickyAdView adView, AdFormat pageType, PageType adPage) {
		int siteId = SmartAdHelper.getSiteId(context);
		int pageId = SmartAdHelper.getAdFormatId(context, pageType);
		String adPageId = SmartAdHelper.getPageId(context, adPage);
		adView.loadAd(siteId, pageId, adPageId);
	}

	/**
	 * The activity doubles as the Context for resource lookups, and showInterstitial receives the
	 * site id, the interstitial format id and the page id.
	 */
	public static void loadInterstitial(BaseActivity activity, PageType adPage) {
		activity.showInterstitial(
				SmartAdHelper.getSiteId(activity),
				SmartAdHelper.getInterstitialFormatId(activity),
				SmartAdHelper.getPageId(activity, adPage));
	}
	
}
