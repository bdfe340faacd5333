/*
 * Application subclass that plugs this news app into the publishing framework it extends, and
 * offers static helpers that activities call to gate, open, share and report on content. The
 * framework calls createConfig to set up the caches, the PDF reader and the config. onCreate
 * stores the instance in instance2, which every static helper reaches through getInstance2, and
 * then builds the per-device stores. setMainTab must run before setInitState or requestAccess,
 * since both call into mainTab. Access checks ask the framework's access cache: accepted issues
 * are downloaded or opened, and rejected ones send the user to SettingsActivity with purchase
 * extras. After each sync, syncAll adds the accepted issues of the first PDF group to the issue
 * store.
 */
package de.fennolia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.ShareCompat;

import com.facebook.Session;
import com.obnomex.p4p.App;
import com.obnomex.p4p.AppEnvironment;
import com.obnomex.p4p.InitResult;
import com.obnomex.p4p.P4PActivity;
import com.obnomex.p4p.P4PConfig;
import com.obnomex.p4p.UserSession;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.IssueStore;
import com.obnomex.p4p.subscription.MainData;
import com.obnomex.p4p.subscription.MergedIssue;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.p4p.subscription.PurchaseRecord;
import com.obnomex.p4p.subscription.Receipt;
import com.obnomex.p4p.subscription.SinglePurchase;
import com.obnomex.p4p.subscription.Subscription;
import com.obnomex.p4p.subscription.SubscriptionCache;
import com.obnomex.p4p.subscription.TextBundle;
import com.obnomex.pdf.PdfReaderBuilder;
import com.obnomex.uilib.InputDialog;
import com.smartadserver.android.library.ui.SASAdView;

import de.fennolia.android.model.Article;
import de.fennolia.android.model.NewAbosConfig;
import de.fennolia.android.model.NewsChannel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ABApp extends App {

	/**
	 * All four stores are created in onCreate and are null before it; three of them are backed by
	 * folders under the external dir, whose names hash the Wi-Fi MAC plus a suffix.
	 */
	private de.fennolia.android.model.FavoriteChannelStore newsFeed;
	private de.fennolia.android.model.AuthClient newsCache;
	private de.fennolia.android.model.ArticleStore articleCache;
	private de.fennolia.android.model.AnalyticsTracker purchaseStore;

	/**
	 * Assigned only by setMainTab; setInitState and requestAccess dereference it, so calling them
	 * earlier throws NullPointerException.
	 */
	private MainTabActivity mainTab;
	/**
	 * Set in onCreate right after super.onCreate(); getInstance2, getAppInstance and getApp return
	 * null before that.
	 */
	private static ABApp instance2 = null;
	/**
	 * unsupportedAppId builds a dialog only while this is null, so repeated calls don't stack
	 * dialogs.
	 */
	InputDialog appIdDialog = null;

	public ABApp() {
		super();
		// Runs at construction, so AppConfig is initialised before onCreate and the framework
		// hooks read AppConfig.AnalyticsConfig values.
		AppConfig.init();
	}

	public static ABApp getInstance2() {
		return instance2;
	}

	public static ABApp getInstance() {
		// Unlike getInstance2, this casts the framework's own singleton rather than reading the
		// field set in onCreate.
		return (ABApp) App.getInstance();
	}

	public static ABApp getAppInstance() {
		return instance2;
	}

	public static ABApp getApp() {
		return instance2;
	}

	/**
	 * Shared formatter for year plus full month name, with month names in German.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy MMMM", new Locale("de"));

	public static SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * No-op when there is no active session; otherwise the session is closed and its cached token
	 * is cleared.
	 */
	public static void closeFacebookSession() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	public static void sendFeedbackEmail(BaseActivity activity) {
		Intent meinIntent = new Intent(android.content.Intent.ACTION_SEND);
		meinIntent.setType("text/html");

		// Returns without opening anything when init state or main data is missing, so no
		// half-filled mail is sent.
		if (App.getInstance().getInitState() == null)
			return;
		if (App.getInstance().getInitState().getMainData() == null)
			return;

		MainData mainData = App.getInstance().getInitState().getMainData();

		// Picks the feedback address for the stored language and falls back to the "de" entry; if
		// both are missing, the mail gets no recipient and the user fills it in.
		String emailString = (String) mainData.getFeedbackEmail().get(
				UserSession.getInstance().getStoredLanguage());
		if (emailString == null)
			emailString = (String) mainData.getFeedbackEmail().get("de");

		if (emailString != null)
			meinIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { emailString });

		meinIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				activity.getString(R.string.feedback_subject));

		// app version and os
		String displayName = UserSession.getInstance().getDisplayName();
		String storedAccountUid = UserSession.getInstance()
				.getStoredAccountUid();
		// Version name and code are joined as "name(code)", e.g. name 3.1 and code 42 give
		// "3.1(42)".
		String appVersion = UserSession.getVersionName(activity) + "("
				+ UserSession.getVersionCode(activity) + ")";
		String osVersion = UserSession.getOsRelease();
		String deviceInfo = P4PConfig.instance
				.getDeviceDescription();

		StringBuilder content = new StringBuilder();

		// The opening template receives five values in a fixed order: app version, OS release,
		// device description, display name and account uid.
		content.append(String.format(
				activity.getString(R.string.feedback_content_start),
				appVersion, osVersion, deviceInfo, displayName,
				storedAccountUid));

		// One line is appended for each purchase record active at the server date; records that
		// are none of the three checked types add nothing.
		Collection<PurchaseRecord> recordList = App.getInstance()
				.getAccessCache()
				.getActiveAt(UserSession.getInstance().getServerDate());
		for (PurchaseRecord purchaseRecord : recordList) {
			if (purchaseRecord instanceof SinglePurchase) {
				content.append(String.format(
						activity.getString(R.string.feedback_itunes_abo),
						purchaseRecord.getProductId()));
			} else if (purchaseRecord instanceof Receipt) {
				content.append(String.format(
						activity.getString(R.string.feedback_printabo),
						purchaseRecord.getProductId()));
			} else if (purchaseRecord instanceof Subscription) {
				Subscription subscription = (Subscription) purchaseRecord;
				// The trial tag in the transaction id is checked before the voucher tag in the
				// product id, so a record carrying both is reported as a trial; a record with
				// neither is listed with the same text as a single purchase.
				int probeAboIdx = subscription.getTransactionId().indexOf(
						AppConfig.AnalyticsConfig.trialTransactionTag);
				int gutscheinIdx = subscription.getProductId().indexOf(
						AppConfig.AnalyticsConfig.voucherProductTag);
				if (probeAboIdx != -1)
					content.append(String
							.format(activity
									.getString(R.string.feedback_probe_abo),
									purchaseRecord.getProductId()));
				else if (gutscheinIdx != -1)
					content.append(String.format(
							activity.getString(R.string.feedback_gutshein),
							subscription.getProductId()));
				else
					content.append(String.format(
							activity.getString(R.string.feedback_itunes_abo),
							purchaseRecord.getProductId()));
			}
		}
		content.append(activity.getString(R.string.feedback_content_2));

		meinIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				content.toString());
		// Wrapped in a chooser so the user picks the mail app.
		activity.startActivity(Intent.createChooser(meinIntent, App
				.getInstance().getString(R.string.feedback_choose_app)));
	}

	/**
	 * Opens issue pdf if it is valid, otherwise opens purchase screen
	 */
	public static boolean openPurchasedItem(Issue issue, BaseActivity activity) {
		// Without init state or PDF places it does nothing and returns false.
		if (getInstance2().getInitState() == null
				|| getInstance2().getInitState().getPdfPlaces() == null) {
			return false;
		}

		final boolean accepted = getInstance2().getAccessCache().accepts(issue);

		// The issue is added to the report store before the access check, so it is recorded
		// whether or not it is accepted.
		App.getInstance().getReportStore().addIssue(issue, false);

		if (!accepted) {
			getInstance2().getReportStore().save();

			// Preselects the first group tagged as the print group. Any exception while scanning
			// leaves printPlace null, and the purchase screen then opens without a group to buy.
			ProductGroup printPlace = null;
			try {
				final Vector<ProductGroup> places = getInstance2()
						.getInitState().getPdfPlaces().getGroups();

				for (ProductGroup group : places) {
					if (group.getProperties().getTags().contains(AppConfig.AnalyticsConfig.printGroupTag)) {
						printPlace = group;
						break;
					}
				}
			} catch (Throwable e) {
			}

			final Intent intent = new Intent(activity, SettingsActivity.class);
			intent.putExtra("SHOW_ONLY_ABO", true);
			intent.putExtra("ANIMATE_FROM_BOTTOM", true);
			if (printPlace != null) {
				intent.putExtra("GROUP_TO_BUY", printPlace.getId());
			}

			// A finishing activity does not start the purchase screen, but the method still
			// returns false.
			if (!activity.isFinishing()) {
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in,
						R.anim.hold);
			}
			return false;
		} else {
			getInstance2().getReportStore().markUnread(issue, true);
			getInstance2().getReportStore().save();

			// a changed merged issue loses its stored copy and cached images
			if (issue instanceof MergedIssue) {
				MergedIssue mIssue = (MergedIssue) issue;
				if (mIssue.isChanged()) {
					getInstance2().getReportStore().removeIssue(mIssue);
					try {
						if (com.obnomex.p4p.cache.BitmapCache.getInstance() != null)
							com.obnomex.p4p.cache.BitmapCache.getInstance()
									.removeBucket(mIssue.getId());
					} catch (Throwable t) {
						// ignoring
					}
					getInstance2().getDownloadTask(mIssue).delete();

					mIssue.clearChanges();
				}
			}
		}

		// Reached only for accepted issues. Any download state other than 3 hands the issue to
		// handleAbo and returns true; state 3 opens it at page 0 and returns false, so true means
		// it was handed on, not opened.
		if (getInstance2().getDownloadTask(issue).getState() != 3) {
			getInstance2().handleAbo(issue);
			return true;
		} else {
			activity.tryOpenIssue(issue, 0, false);
			return false;
		}

	}

	public static boolean openIfPurchased(Article article, BaseActivity activity) {
		// In new-abos mode every article is allowed without checking groups or access.
		if (NewAbosConfig.isNewAbosEnabled())
			return true;

		if (getInstance2().getInitState() == null
				|| getInstance2().getInitState().getPdfPlaces() == null) {
			return false;
		}
		ProductGroup onlineSubscription = null;
		boolean accepted = false;

		// Access is judged by the latest document of the first group tagged as the online group; a
		// group with no latest document counts as not accepted, and exceptions here leave it not
		// accepted.
		try {
			final Vector<ProductGroup> places = getInstance2().getInitState()
					.getPdfPlaces().getGroups();
			for (ProductGroup group : places) {
				if (group.getProperties().getTags().contains(AppConfig.AnalyticsConfig.onlineGroupTag)) {
					onlineSubscription = group;
					final Issue issue = group.getLatestDocument();
					accepted = issue != null ? getInstance2().getAccessCache()
							.accepts(issue) : false;
					break;
				}
			}
		} catch (Throwable e) {
		}
		// A favorite in the article cache is allowed even without access; otherwise the purchase
		// screen opens and false is returned.
		if (!accepted && !getInstance2().getArticleCache().isFavorite(article)) {

			final Intent intent = new Intent(activity, SettingsActivity.class);
			intent.putExtra("SHOW_ONLY_ABO", true);
			intent.putExtra("ANIMATE_FROM_BOTTOM", true);

			if (onlineSubscription != null) {
				intent.putExtra("GROUP_TO_BUY", onlineSubscription.getId());
			}

			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in, R.anim.hold);
			return false;
		}
		return true;
	}

	public static boolean setInitState(NewsChannel state) {
		// Delegates to mainTab.openCollection and returns its result.
		boolean u = getInstance2().mainTab.openCollection(state);

		return u;
	}

	private static Intent createTwitterIntent(Activity context) {
		String[] twitterApps = { "com.twitter.android", "com.twidroid",
				"com.handmark.tweetcaster", "com.thedeck.android" };
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// The outer loop walks the package prefixes, so an earlier entry in twitterApps wins over
		// a later one even if both are installed. The first match pins the intent to that package;
		// null means none of the prefixes matched.
		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}
		}
		return null;
	}

	public static void reloadContent(BaseActivity activity) {
		// Only forwards to the activity's shareOnFacebook.
		activity.shareOnFacebook();
	}

	public de.fennolia.android.model.AnalyticsTracker getPurchaseStore() {
		return purchaseStore;
	}

	public de.fennolia.android.model.AuthClient getNewsCache() {
		return newsCache;
	}

	public de.fennolia.android.model.FavoriteChannelStore getNewsFeed() {
		return newsFeed;
	}

	public de.fennolia.android.model.ArticleStore getArticleCache() {
		return articleCache;
	}

	/**
	 * Opens the article in the main tab only when openIfPurchased allows it; on false,
	 * openIfPurchased may already have started the purchase screen.
	 */
	public static boolean requestAccess(Article article, BaseActivity activity) {
		if (openIfPurchased(article, activity)) {
			return getInstance2().mainTab.openArticle(article);
		}
		return false;
	}

	@Override
	public String resolveUrl(AppEnvironment env) {
		// LIVE and PROD have their own URLs; any other value, null included, gets the default URL.
		if (env == AppEnvironment.LIVE)
			return AppConfig.AnalyticsConfig.liveServerUrl;
		else if (env == AppEnvironment.PROD)
			return AppConfig.AnalyticsConfig.prodServerUrl;
		else
			return AppConfig.AnalyticsConfig.defaultServerUrl;
	}

	@Override
	public boolean isDemo() {
		return false;
	}

	@Override
	public boolean isTablet() {
		return false;
	}

	@Override
	public boolean isOffline() {
		return false;
	}

	@Override
	public boolean isLargeScreen() {
		return false;
	}

	/**
	 * Share URL and text come from main-data parameters; a missing value or an exception while
	 * reading falls back to string resources, and the tweet text is the text, a space, then the
	 * URL.
	 */
	public static void shareOnTwitter(BaseActivity activity) {
		final InitResult state = ABApp.getInstance2().getInitState();
		if (state == null || state.getMainData() == null)
			return;

		String shareUrl = null;
		String shareText = null;
		try {
			shareUrl = ABApp.getInstance2().getInitState().getMainData()
					.getParameter("shareUrlAndroid");
			shareText = ABApp.getInstance2().getInitState().getMainData()
					.getParameter("shareText");
		} catch (Throwable o) {
		}

		if (shareUrl == null)
			shareUrl = activity.getString(R.string.default_share_url);

		if (shareText == null)
			shareText = activity.getString(R.string.default_share_text);

		Intent tweetIntent = ABApp.createTwitterIntent((Activity) activity);
		if (tweetIntent != null) {

			tweetIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + shareUrl);

			activity.startActivity(tweetIntent);
		} else {
			// With no matching client an error dialog is shown instead, unless the activity is
			// finishing.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.twitter_error_message);
			builder.setTitle(R.string.twitter_error);
			builder.setCancelable(true);
			builder.setNeutralButton(R.string.OK, new NoOpClickListener());
			if (!activity.isFinishing()) {
				builder.create().show();
			}
		}
	}

	public static void shareOnGooglePlus(BaseActivity activity) {
		final InitResult state = ABApp.getInstance2().getInitState();
		if (state == null || state.getMainData() == null)
			return;

		String shareUrl = null;
		String shareText = null;
		try {
			shareUrl = ABApp.getInstance2().getInitState().getMainData()
					.getParameter("shareUrlAndroid");
			shareText = ABApp.getInstance2().getInitState().getMainData()
					.getParameter("shareText");
		} catch (Throwable o) {
		}

		if (shareUrl == null)
			shareUrl = activity.getString(R.string.default_share_url);

		if (shareText == null)
			shareText = activity.getString(R.string.default_share_text);

		// The intent is pinned to the Google+ package, and resolveActivity decides whether to
		// start it or show an error dialog.
		Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
				.setType("text/plain")
				.setText(shareText + " " + shareUrl).getIntent()
				.setPackage("com.google.android.apps.plus");

		if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null) {
			activity.startActivity(shareIntent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.google_plus_error_message);
			builder.setTitle(R.string.google_plus_error);
			builder.setCancelable(true);
			builder.setNeutralButton(R.string.OK, new EmptyDialogClickListener());
			if (!activity.isFinishing()) {
				builder.create().show();
			}
		}
	}

	@Override
	protected void initLibs() {
		com.obnomex.paylib.PaymentLib.installWithoutHandler(this, AppConfig.AnalyticsConfig.paymentLibKey, false);
	}

	@Override
	protected P4PConfig createConfig() {
		// Icon cache, bitmap cache and PDF reader are set up before the config object is built;
		// the reader registers PdfActivity and PdfIndexActivity as its index screen.
		com.obnomex.p4p.article.IconCache.init(new File(this
				.getExternalFilesDir(null), ".zips"));
		com.obnomex.p4p.cache.BitmapCache.openDefault(this
				.getApplicationContext());

		PdfReaderBuilder builder = new PdfReaderBuilder(this, PdfActivity.class);
		builder.withIndexActivity(PdfIndexActivity.class);
		builder.install();

		// Config values all come from AppConfig.AnalyticsConfig, with the voucher tag passed in
		// the fifteenth position and null last.
		final P4PConfig config = new P4PConfig(AppConfig.AnalyticsConfig.p4pConfigArg1,
				AppConfig.AnalyticsConfig.p4pConfigArg2, AppConfig.AnalyticsConfig.p4pConfigArg3,
				AppConfig.AnalyticsConfig.p4pConfigArg4,

				AppConfig.AnalyticsConfig.p4pConfigArg5, AppConfig.AnalyticsConfig.p4pConfigArg6,
				AppConfig.AnalyticsConfig.p4pConfigArg7,
				AppConfig.AnalyticsConfig.p4pConfigArg8,

				AppConfig.AnalyticsConfig.p4pConfigArg9, AppConfig.AnalyticsConfig.p4pConfigArg10,
				AppConfig.AnalyticsConfig.p4pConfigArg11,
				AppConfig.AnalyticsConfig.p4pConfigArg12, AppConfig.AnalyticsConfig.p4pConfigArg13,

				AppConfig.AnalyticsConfig.p4pConfigArg14, AppConfig.AnalyticsConfig.voucherProductTag,
				AppConfig.AnalyticsConfig.p4pConfigArg16,
				AppConfig.AnalyticsConfig.p4pConfigArg17,

				null);

		// The static framework flags are set after the config is constructed: caching and sync are
		// on, debug logging and forced offline mode are off.
		P4PConfig.inAppDialogStyle = 0;
		P4PConfig.cacheEnabled = true;
		P4PConfig.debugLogging = false;
		P4PConfig.forceOfflineMode = false;
		P4PConfig.syncEnabled = true;

		config.setExtraParams(AppConfig.AnalyticsConfig.p4pExtraArg1,
				AppConfig.AnalyticsConfig.p4pExtraArg2);

		return config;
	}

	@Override
	public TextBundle buildProductNames() {
		// Seven product-name texts are passed in this order, from single purchase through the
		// yearly subscription.
		return new TextBundle(this.getText(R.string.product_singlepurchase),
				this.getText(R.string.product_probeabo_day),
				this.getText(R.string.product_probeabo_days),
				this.getText(R.string.product_abo_xdays),
				this.getText(R.string.product_abo_month),
				this.getText(R.string.product_abo_xmonths),
				this.getText(R.string.product_abo_year));
	}

	@Override
	public boolean usesPdfViewer() {
		// The PDF viewer is used only in new-abos mode.
		return NewAbosConfig.isNewAbosEnabled();
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();

		// After the framework's own completion, the session is limited to German with an issue
		// limit of 12 and saved.
		UserSession.getInstance().setLanguages(new String[] { "de" });
		UserSession.getInstance().setIssueLimit(12);
		UserSession.getInstance().save();

	}

	public void setMainTab(MainTabActivity mainTabActivity) {
		// Thumbnail bounds of 1200 by 1000 are set and mainTab is stored before super.startApp()
		// runs.
		com.obnomex.util.thumbs.ThumbsManager.maxWidth = 1200;
		com.obnomex.util.thumbs.ThumbsManager.maxHeight = 1000;

		this.mainTab = mainTabActivity;
		super.startApp();

	}

	// also sets up the push client for the loaded app id
	@Override
	public synchronized void loadArchives(String appId) {
		super.loadArchives(appId);
		// The push folder name hashes the app id, the Wi-Fi MAC and ".push", so each app id on
		// each device gets its own folder; the key passed along is decryptWithKeyC of this app id
		// joined with the appId field.
		String folderForPush = UserSession.md5Hex(appId
				+ UserSession.getWifiMac(this.getApplicationContext()) + ".push");
		com.obnomex.pushlib.PushClient.init(
				new File(this.getExternalDir(), folderForPush)
						.getAbsolutePath(), P4PConfig.instance
						.decryptWithKeyC(appId + this.appId));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance2 = this;
		purchaseStore = new de.fennolia.android.model.AnalyticsTracker();

		SASAdView.enableLogging();

		// The Wi-Fi MAC is read once and hashed with a different suffix for each store; ".news"
		// and ".news/" hash differently, so newsCache and newsFeed get separate folders.
		final String wifiMac = UserSession
				.getWifiMac(getApplicationContext());

		String folderNameNews = UserSession.md5Hex(wifiMac + ".news");
		File cachedFolderNews = new File(this.getExternalDir(), folderNameNews);
		newsCache = new de.fennolia.android.model.AuthClient(
				cachedFolderNews.getAbsolutePath(),
                AppConfig.AnalyticsConfig.newsCacheKey.getBytes());
		// newsCache is loaded right away and newsFeed loads its channels with false, while
		// articleCache is only constructed here.
		newsCache.load();

        String folderNameArticles = UserSession.md5Hex(wifiMac + ".articles/");
        File cachedFolderArticles = new File(this.getExternalDir(),
                folderNameArticles);
        articleCache = new de.fennolia.android.model.ArticleStore(
                cachedFolderArticles.getAbsolutePath());

		String folderNameChannels = UserSession.md5Hex(wifiMac + ".news/");
		File cachedFolderChannes = new File(this.getExternalDir(),
				folderNameChannels);
		newsFeed = new de.fennolia.android.model.FavoriteChannelStore(
				cachedFolderChannes.getAbsolutePath(),
                AppConfig.AnalyticsConfig.channelStoreKey.getBytes());
		newsFeed.loadChannels(false);
	}

	public void markPurchasedItems(InitResult state, SubscriptionCache subscriptionCache, IssueStore store) {
		// Only the first PDF group is scanned, and it iterates a clone so changes to the group's
		// vector during the loop do not disturb it; with no groups firstElement throws
		// NoSuchElementException.
		for (Issue i :  (Vector<Issue>)((ProductGroup) state.getPdfPlaces()
				.getGroups().firstElement()).getDocuments().clone()) {
			if (subscriptionCache.accepts(i))
				store.addIssue(i, false);
		}
	}


	@Override
	public com.obnomex.p4p.InitResult passThrough(com.obnomex.p4p.InitResult state) {
		return state;
	}

	@Override
	public void onSubscriptionsLoaded(final String series,
			final String receiptId, Object data, String productId,
			Date endDate, Date createDate, String reason, String transId) {
		// The unbraced if guards the super call, so outside new-abos mode loaded subscriptions are
		// ignored here.
		if (NewAbosConfig.isNewAbosEnabled())
		super.onSubscriptionsLoaded(series, receiptId, data, productId, endDate,
				createDate, reason, transId);
	}

	@Override
	public synchronized boolean syncAll(com.obnomex.p4p.InitResult state,
			SubscriptionCache subscriptionCache, IssueStore reportStore,
			boolean useFreeIssues, boolean deactivatePrint) {
		// Returns the framework's own result unchanged; marking accepted issues happens after it,
		// under the same lock on this instance.
		boolean found = super.syncAll(state, subscriptionCache, reportStore,
				useFreeIssues, deactivatePrint);

		markPurchasedItems(state, subscriptionCache, reportStore);
		return found;
	}

	@Override
	public void unsupportedBoolean(boolean forNewerApp) {
		getActivity().hideLoadingDialog();
		// Status 3 is reset to 1 and init is run again; for any other status only the loading
		// dialog is hidden.
		if (getInitState().getStatus() == 3) {
			getInitState().setStatus(1);
			refreshInit();
		}
	}

	@Override
	public synchronized void unsupportedAppId(String appId) {
		// Needs a current activity that is not finishing; otherwise nothing is created and
		// appIdDialog stays null, so a later call can try again. AppIdVerifier receives the
		// rejected app id.
		if (appIdDialog == null) {
			final P4PActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				appIdDialog = InputDialog.create(activity,
						R.layout.get_string_old_appid_dialog, null,
						getString(R.string.settAppIdEnterId),
						getString(R.string.settAppIdOldIdVerifyBtn),
						getString(R.string.settAppIdForgotIdBtn),
						new AppIdVerifier(this, activity, appId));
				appIdDialog.show(activity);
			}
		}
	}
}
