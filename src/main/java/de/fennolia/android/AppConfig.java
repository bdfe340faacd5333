package de.fennolia.android;

/**
 * Static configuration of the news app: server URLs, tags, store keys and the arguments of the
 * P4PConfig built by ABApp.createConfig. The server URLs are built by init(); the system property
 * "fennolia.server" (e.g. http://127.0.0.1:8080), when set, takes the place of every server host.
 */
public class AppConfig {

	/**
	 * Called by the ABApp constructor, before anything reads a URL.
	 */
	static void init() {
		String local = System.getProperty("fennolia.server");
		String paper = local != null ? local : "https://epaper.fennolia.example";
		String news = local != null ? local : "https://api.fennolia.example";
		AnalyticsConfig.liveServerUrl = paper;
		AnalyticsConfig.prodServerUrl = paper;
		AnalyticsConfig.defaultServerUrl = local != null ? local : "https://staging.epaper.fennolia.example";
		AnalyticsConfig.p4pConfigArg8 = paper;
		AnalyticsConfig.p4pConfigArg10 = paper + "/pdf/api/receipt";
		AnalyticsConfig.p4pConfigArg11 = (local != null ? local : "https://ch.epaper.fennolia.example") + "/pdf/api/receipt";
		AnalyticsConfig.CHANNELS_URL = news + "/news/channels";
		ApiConfig.API_URL = news + "/news/search?q=";
		ApiConfig.API_TOKEN_URL = news + "/news/token";
		AppSettings.CURRENT.impressumUrl = news + "/news/impressum.html";
	}

	public static class AnalyticsConfig {
		// Transaction ids of trials (App.probeAbo: "android.probeAbo.…") and product ids of vouchers.
		public static String trialTransactionTag = "probeAbo";
		public static String voucherProductTag = "COUPON-";
		// Tags of the product groups (group info) for the print and the online subscription.
		public static String printGroupTag = "print";
		public static String onlineGroupTag = "online";

		public static String liveServerUrl;
		public static String prodServerUrl;
		public static String defaultServerUrl;

		public static String paymentLibKey = "fennolia-news-billing";

		// P4PConfig: appId, appVersion (the manifest's versionName must start with it), user agent,
		// key A, server user, server password, coupon prefix, base URL, init freshness in seconds,
		// receipt check URL, receipt check URL (ch), key B, key C, file name date pattern, (voucher
		// tag), cache duration in ms, prefix of restored purchases.
		public static String p4pConfigArg1 = "fennolia-news-android";
		public static String p4pConfigArg2 = "2.1";
		public static String p4pConfigArg3 = "FennoliaNews";
		public static String p4pConfigArg4 = "fennolia.a";
		public static String p4pConfigArg5 = "newsapp";
		public static String p4pConfigArg6 = "newsapp-pass";
		public static String p4pConfigArg7 = "COUPON-";
		public static String p4pConfigArg8;
		public static int p4pConfigArg9 = 3600;
		public static String p4pConfigArg10;
		public static String p4pConfigArg11;
		public static String p4pConfigArg12 = "fennolia.b";
		public static String p4pConfigArg13 = "fennolia.c";
		public static String p4pConfigArg14 = ".*yyyy_MM_dd.*";
		public static String p4pConfigArg16 = "43200000";
		public static String p4pConfigArg17 = "Restored-Abo-";
		// P4PConfig.setExtraParams: push sender id, app name in the init data (null: the app id).
		public static String p4pExtraArg1 = "000000000000";
		public static String p4pExtraArg2;

		// Keys (16 bytes: AES) of the news cache and the channel store.
		public static String newsCacheKey = "fennolia.newsapi";
		public static String channelStoreKey = "fennolia.channel";

		public static String trackingId = "fennolia-news";
		public static String TRACKING_ID = "UA-00000000-1";

		// Days a running subscription may still last before a bundle purchase is blocked; the
		// settings value under MAX_COUNT_KEY replaces it.
		public static int MAX_COUNT_DEFAULT = 30;
		public static String MAX_COUNT_KEY = "daysRemainingMax";

		// Group types and values of the print properties.
		public static String DIGITAL_TYPE = "digital";
		public static String PRINT_TYPE = "print";
		public static String PRINT_ABO = "PrintAbo";
		public static String DIGITAL_ABO = "DigitalAbo";
		// Product id of the kiosk's group and value of the archive group.
		public static String PRODUCT_ID = "fennolia-epaper";
		public static String pinnwandTag = "archive";

		public static String CHANNELS_URL;
	}

	public static class ApiConfig {
		// Search: the raw query is appended.
		public static String API_URL;
		public static String API_TOKEN_URL;
		public static String TOKEN_CLIENT_ID = "fennolia-news-android";
		public static String TOKEN_CLIENT_SECRET = "newsapp-secret";
		public static String IOL_OFFER_ID = "fennolia";
	}
}
