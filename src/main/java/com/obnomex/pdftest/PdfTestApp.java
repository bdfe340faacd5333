/*
 * Application class that builds its configuration from AppSettings, installs the PDF reader
 * activities, and reshapes the init result and access updates. createConfig loads the settings,
 * sets global AppConfig flags and opens the icon and bitmap caches; wrapInitState flattens all
 * groups' documents into one date-sorted item list whose first entry becomes the account. When no
 * subscription proof arrived, applyAccess loads info for the first fitting probe subscription
 * product, and ProductCallback then starts the probe. Every issue is accepted and labelled with
 * the same single product id.
 */
package com.obnomex.pdftest;

import com.obnomex.p4p.ActivateTask;
import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.AppEnvironment;
import com.obnomex.p4p.InfoLoadTask;
import com.obnomex.p4p.InitResult;
import com.obnomex.p4p.SubscriptionInfo;
import com.obnomex.p4p.article.IconCache;
import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.p4p.subscription.Checker;
import com.obnomex.p4p.subscription.IssueStore;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.Product;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.p4p.subscription.SubscriptionCache;
import com.obnomex.p4p.subscription.SubscriptionType;
import com.obnomex.p4p.subscription.TextBundle;
import com.obnomex.pdf.PdfArticleViewActivity;
import com.obnomex.pdf.PdfHTML5Activity;
import com.obnomex.pdf.PdfIndexActivity;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.PdfReaderBuilder;
import com.obnomex.resources.StringIds;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Test App using the PDF library.
 * 
 * @see App
 * @see PdfTestMainActivity
 * 
 *
 */
public class PdfTestApp extends App implements Checker {

	/**
	 * Returned by getLabels for every issue; callers receive this same array.
	 */
	private static final String[] productIds = new String[] { "free-P4PDemoAndroid" };

	/**
	 * Returns the URL taken from the app settings.
	 */
	@Override
	public String resolveUrl(AppEnvironment env) {
		return AppSettings.current.initUrl;
	}

	/**
	 * Applies the access results. If there are none, the info for the first
	 * probe subscription product of a group with a latest issue is loaded.
	 */
	@Override
	public synchronized boolean applyAccess(final List<SubscriptionInfo> proof,
			final InitResult init, SubscriptionCache access,
			final IssueStore items, boolean inlibbed, boolean more) {
		// The superclass result is returned unchanged; the code below only starts side work.
		boolean found = super.applyAccess(proof, init, access, items, inlibbed,
				more);

		if (proof.isEmpty()) {
			// The labelled break leaves both loops after the first match, so at most one
			// InfoLoadTask starts; groups without a latest document are skipped.
			nextPlace: for (ProductGroup place : getInitState().getPdfPlaces()
					.getGroups()) {
				
				if (place.getLatestDocument() != null) {
					for (Product prod : place.getProducts()) {
						// Example: a group whose probe days are 0 is passed over even if it offers
						// a PROBE_ABO product.
						if (prod.getType() == SubscriptionType.PROBE_ABO && place.getProperties().getProbeAboDays() > 0) {
							new InfoLoadTask(place, null, new ProductCallback(
									this, place)).execute(new String[] { prod
									.getProductId() });
							break nextPlace;
						}
					}
				}
			}
		}

		// Listen to changes of the access status.
		access.addListener(this);
		return found;
	}

	@Override
	public boolean accepts(Issue target) {
		// Every issue passes this check.
		return true;
	}

	@Override
	public InitResult wrapInitState(InitResult result) {
		// With no groups the item list becomes empty and the account is left as it was. Example:
		// groups holding 2 and 3 documents give 5 issues; after sorting with Issue.dateComparator
		// the first one becomes the account.
		if (result.getPdfPlaces().getGroups().size() > 0) {
			Vector<Issue> issues = new Vector<Issue>();
			for (ProductGroup place : result.getPdfPlaces().getGroups()) {
				issues.addAll(place.getDocuments());
			}
			Collections.sort(issues, Issue.dateComparator);
			if (issues.size() > 0) {
				result.setAccount(issues.get(0));
			} else {
				// Groups exist but hold no documents, so there is no account.
				result.setAccount((Issue) null);
			}
			result.setItems(issues);
		} else {
			result.setItems(new Vector<Issue>());
		}
		// Runs on both paths, so every wrapped init result reloads the bitmap cache.
		BitmapCache.getInstance().reload();
		return result;
	}

	/**
	 * Hides the loading dialog; an init state with status 3 is set back to 1 and refreshed.
	 */
	@Override
	public void unsupportedBoolean(boolean completed) {
		getActivity().hideLoadingDialog();
		// Only status 3 is touched; it is reset to 1 before refreshInit, and any other status
		// stays as it is.
		if (getInitState().getStatus() == 3) {
			getInitState().setStatus(1);
			refreshInit();
		}
	}
	
	@Override
	public String[] getLabels(Issue issue) {
		return productIds;
	}

	/**
	 * Starts an ActivateTask for the current init state.
	 */
	@Override
	public synchronized void unsupportedAppId(String signal) {
		new ActivateTask(getInitState()).execute((Void) null);
	}

	/**
	 * Builds the configuration from the app settings and installs the PDF library.
	 */
	@Override
	protected AppConfig createConfig() {
		// Settings are loaded before AppSettings.current is read below.
		AppSettings.load();
		AppConfig config = new AppConfig(AppSettings.current.serverUrl, AppSettings.current.appId, AppSettings.current.groupId,
				AppSettings.current.appKey, AppSettings.current.archiveUrl, AppSettings.current.issuesUrl, AppSettings.current.accessUrl, AppSettings.current.purchaseUrl, AppSettings.current.loginUrl,
				AppSettings.current.registerUrl, AppSettings.current.infoUrl, AppSettings.current.imprintUrl, AppSettings.current.privacyUrl,
				AppSettings.current.termsUrl, AppSettings.current.helpUrl, AppSettings.current.contactUrl, AppSettings.current.trackingId, null);
		config.setCustomAppName(AppSettings.current.appName);

		config.errorMessage = AppSettings.current.errorMessage;
		config.hasError = AppSettings.current.hasError;


		// These are static fields, so each createConfig call sets them process-wide, apart from
		// the returned config.
		AppConfig.sandboxMode = true;
		AppConfig.purchaseInProgress = false;
		AppConfig.syncEnabled = false;
		AppConfig.offlineMode = false;
		AppConfig.debugMode = true;
		AppConfig.layoutMode = 10;

		// getExternalFilesDir may return null when shared storage is unavailable, and the cache
		// directory then resolves to the relative path .zips.
		File memoryRoot = getExternalFilesDir(null);
		File cache = new File(memoryRoot, ".zips");
		IconCache.init(cache);

		// Initialize the Cache for the Bookmarks.
		BitmapCache.openDefault(getApplicationContext());

		// Registers the Activities of the PDF library.
		PdfReaderBuilder builder = new PdfReaderBuilder(this,
				PdfReaderActivity.class);
		builder.withIndexActivity(PdfIndexActivity.class);
		builder.withArticleViewActivity(PdfArticleViewActivity.class);
		builder.withHtml5Activity(PdfHTML5Activity.class);
		// install runs after the three with calls have set the index, article view and HTML5
		// activities.
		builder.install();

		return config;
	}

	/**
	 * Names of the product types.
	 */
	@Override
	public TextBundle buildProductNames() {
		// Seven texts in fixed order: single purchase, probe subscription for one day and for
		// several days, subscription for x days, one month, x months and one year.
		return new TextBundle(
				getText(StringIds.product_singlepurchase), 
				getText(StringIds.product_probeabo_day),
				getText(StringIds.product_probeabo_days), 
				getText(StringIds.product_abo_xdays),
				getText(StringIds.product_abo_month), 
				getText(StringIds.product_abo_xmonths),
				getText(StringIds.product_abo_year));
	}
}
