/*
 * Holds app-wide settings in two layers. Static fields hold mode flags, retry and timeout values,
 * shared date formats and layout ids, and any code reads and changes them directly. One
 * constructed instance carries the app id, version, key strings and server URLs, and AppConstants
 * reaches it through the static instance field. The constructor fills the final fields and
 * substitutes built-in paths or empty strings for null arguments. setCompanyId must run before the
 * cover and file URL formats are read. Device queries combine Build values with the resources of
 * App.getInstance(), and getUserAgent joins them into one string that stays cached until
 * clearUserAgentCache.
 */
package com.obnomex.p4p;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obnomex.p4p.subscription.TextBundle;
import com.obnomex.paylib.PaymentLib;
import com.obnomex.paylib.provider.PaymentProvider;
import com.obnomex.resources.Defaults;
import com.obnomex.resources.LayoutIds;

import java.text.SimpleDateFormat;

/**
 * Contains configuration that has impact on the behavior of the logic, such as mode flags, server URLs, key material
 * and date formats.
 */
public class AppConfig {

	public static final AppEnvironment defaultStore = Defaults.environment;

	public static TextBundle settingsHolder;

	/**
	 * Static, so one copy is shared by the whole process; the code here only gives these their
	 * start values.
	 */
	public static int retryLimit = 10;
	public static boolean sandboxMode = false;
	public static boolean debugMode = false;
	public static boolean offlineMode = false;
	public static boolean trialMode = false;
	public static boolean logEnabled = false;
	public static boolean restoreInProgress = false;
	public static boolean purchaseInProgress = false;
	public static boolean syncEnabled = false;
	public static boolean cacheEnabled = false;
	public static boolean networkAvailable = false;

	public static boolean analyticsEnabled = false;
	public static boolean updateRequired = false;

	/**
	 * Starts null; AppConstants.getAppId and getAppVersion dereference it, so it must be assigned
	 * before either is called.
	 */
	public static AppConfig instance = null;

	/**
	 * In milliseconds, so 60000 is one minute.
	 */
	public static int timeoutMillis = 60000;

	public static String preferencesName = "defaultAppPreferences";

	/**
	 * dashFormat and dotFormat both put the day first and differ only in the separator, while
	 * isoDateFormat puts the year first.
	 */
	public static final SimpleDateFormat dashFormat = new SimpleDateFormat(
			"dd-MM-yyyy");

	public static final SimpleDateFormat dotFormat = new SimpleDateFormat(
			"dd.MM.yyyy");

	public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static String filenameDatePattern = ".*yyyy_MM_dd.*";

	public static int layoutMode = 1;
	public static int inAppDialogLayout = LayoutIds.in_app_message_dialog;
	public static int inAppDialogStyle = LayoutIds.in_app_message_dialog;

	private String customAppName = null;
	private boolean premiumEnabled = false;

	/**
	 * Written together by setError, so the message belongs to the current flag value.
	 */
	public boolean hasError = false;
	public String errorMessage = "";

	/**
	 * Both stay null until setCompanyId builds them from baseUrl.
	 */
	public String coverBigUrl;
	public String coverUrl;

	public String fileUrlFormat;

	public static int errorCount = 0;
	public static int retryCount = 0;

	/**
	 * The three key strings are inputs to deriveKeyBytes through decryptWithKeyA, decryptWithKeyB
	 * and decryptWithKeyC.
	 */
	public final String appId;
	public final String appVersion;
	public final String encryptionKeyA;
	public final String encryptionKeyB;
	public final String encryptionKeyC;

	public static boolean paylibEnabled = false;
	public static boolean keepUnmatchedOrders = false;

	public final long timestampMillis;
	public final String couponPrefix;
	public final String loginUrl;
	public final String storeName;
	public final String restoredPrefix;
	public final String registerUrl;
	public final String baseUrl;
	public final String companiesJsonUrl;
	public final String userAgentPrefix;
	public final String apiUrl;
	public final String assetsUrl;
	public final SimpleDateFormat timestampFormat;
	public final long cacheDurationMillis;
	public final long expiryMillis;

	/**
	 * Assigning this field directly leaves coverBigUrl, coverUrl and fileUrlFormat built for the
	 * previous id, because only setCompanyId rebuilds them.
	 */
	public int companyId;

	private byte[] keyBytesA = null;
	private byte[] keyBytesB = null;
	private byte[] keyBytesC = null;

	/**
	 * Purchases are always validated by the server.
	 */
	public static boolean validatesPurchases() {
		return true;
	}

	/**
	 * Needs both the flag and a PaymentLib singleton that is a PaymentProvider; if either is
	 * missing the result is false.
	 */
	public static boolean isPaylibInUse() {
		return paylibEnabled
				&& (PaymentLib.getInstance() instanceof PaymentProvider);
	}

	/**
	 * ConfigHolder.current must already be set, because storeName is read from it during
	 * construction. Null restoredPrefix, companiesJsonUrl, apiUrl and assetsUrl get defaults, and
	 * the other arguments are stored as given.
	 */
	public AppConfig(String app_id, String appVersion, String userAgent,
			String keyA, String loginUrl, String registerUrl,
			String couponPrefix, String baseUrl, int timestamp, String apiUrl,
			String assetsUrl, String keyB, String keyC, String customFilenameDatePattern,
			String defaultPreferences, String cacheDurationMillis,
			String restoredPrefix, String companiesJsonUrl) {

		this.appVersion = appVersion;
		this.userAgentPrefix = userAgent;
		this.appId = app_id;
		this.encryptionKeyA = keyA;
		this.loginUrl = loginUrl;
		this.registerUrl = registerUrl;
		com.obnomex.p4p.AppConstants.AUTH_USER = loginUrl;
		com.obnomex.p4p.AppConstants.AUTH_PASSWORD = registerUrl;
		this.encryptionKeyB = keyB;
		this.encryptionKeyC = keyC;

		// The 1000L makes the product a long; with an int, 3,000,000 seconds times 1000 would
		// exceed 2,147,483,647 and wrap.
		this.timestampMillis = timestamp * 1000L;

		this.couponPrefix = "COUPON-";
		this.storeName = ConfigHolder.current.storeName;
		this.restoredPrefix = restoredPrefix != null ? restoredPrefix
				: "Restored-Abo-";
		this.baseUrl = baseUrl;
		// A given value is appended to baseUrl just like the default, so callers pass a path, not
		// a full URL.
		this.companiesJsonUrl = this.baseUrl
				+ (companiesJsonUrl != null ? companiesJsonUrl
						: "/pdf/companies_v2.json");
		this.apiUrl = apiUrl != null ? apiUrl : "";
		this.assetsUrl = assetsUrl != null ? assetsUrl : "";

		this.timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 43,200,000 ms is 12 hours, and 604,800,000 ms below is 7 days.
		this.cacheDurationMillis = 43200000l;
		expiryMillis = 604800000l;
	}

	/**
	 * An empty custom name counts as unset, so appId is returned for both null and "".
	 */
	public String getAppName() {
		return customAppName != null && customAppName.length() != 0 ? customAppName
				: appId;
	}

	/**
	 * Reads versionName of the installed package; on any failure it logs and returns the literal
	 * 0.0.0. It ignores the appVersion given to the constructor.
	 */
	public String readAppVersion(Context context) {
		String version = "0.0.0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Throwable t) {
			Log.e("getAppVersion", "Error", t);
		}
		return version;
	}
	
	/**
	 * Returns the appVersion given to the constructor; appContext is not used.
	 */
	public String getConfiguredVersion(Context appContext) {
		String version = "0.0.0";
		try {
			version = appVersion;
		} catch (Throwable t) {
			Log.e("getAppVersion", "Error", t);
		}
		return version;
	}

	public boolean isPremiumEnabled() {
		return premiumEnabled;
	}

	/**
	 * With companyId 7, coverUrl becomes baseUrl +
	 * "/pdf/published/company/7/pdfplace/%d/pages/%d/pdf-%d-page-0-cover.jpg". Later String.format
	 * calls fill three integers into each cover format, and two integers and a string into
	 * fileUrlFormat.
	 */
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
		coverBigUrl = baseUrl
				+ "/pdf/published/company/" + companyId
				+ "/pdfplace/%d/pages/%d/pdf-%d-page-0-cover-big.jpg";
		coverUrl = baseUrl
				+ "/pdf/published/company/" + companyId
				+ "/pdfplace/%d/pages/%d/pdf-%d-page-0-cover.jpg";
		fileUrlFormat = baseUrl
				+ "/pdf/published/company/" + companyId
				+ "/pdfplace/%d/files/%d/%s";
	}

	public void setCustomAppName(final String appName) {
		customAppName = appName;
	}

	public void setPremiumEnabled(boolean premiumEnabled) {
		this.premiumEnabled = premiumEnabled;
	}

	public void setError(boolean error, String message) {
		this.hasError = error;
		this.errorMessage = message;
	}

	/**
	 * Each of the three returns a new 16-byte array, and the same key and source always give the
	 * same bytes.
	 */
	public byte[] decryptWithKeyA(String source) {
		return deriveKeyBytes(encryptionKeyA, source, 16);
	}

	public byte[] decryptWithKeyB(String source) {
		return deriveKeyBytes(encryptionKeyB, source, 16);
	}

	public byte[] decryptWithKeyC(String source) {
		return deriveKeyBytes(encryptionKeyC, source, 16);
	}

	// Mixes the bytes of both strings into a byte array of the given length.
	private static byte[] deriveKeyBytes(String secretKey, String source,
			int length) {
		// getBytes uses the platform default charset, so non-ASCII text can give different bytes
		// on devices with different defaults.
		byte[] key = secretKey.getBytes();
		byte[] base = source.getBytes();
		int keyLength = key.length;
		int baseLength = base.length;
		// Starting positions: the key index is keyLength % 7, the source index is its last byte,
		// and the output index is length / 3, so for 16 bytes the first write goes to byte 5.
		int i = keyLength % 7;
		int j = baseLength - 1;
		int k = length / 3;
		byte[] bytes = new byte[length];
		// The loop runs length * 5 steps and k wraps at length, so each output byte is changed
		// exactly five times; for 16 bytes that is 80 steps.
		for (int s = 0; s < length * 5; s++) {
			// The operation depends on the output position k, not on the step. Positions 0, 3, 6
			// XOR a key byte, positions 1, 4, 7 XOR a source byte, and positions 2, 5, 8 add the
			// key byte minus the source byte, with the cast wrapping modulo 256.
			switch (k % 3) {
			case 0:
				bytes[k] = (byte) (bytes[k] ^ key[i]);
				break;
			case 1:
				bytes[k] = (byte) (bytes[k] ^ base[j]);
				break;
			case 2:
				bytes[k] = (byte) (bytes[k] + key[i] - base[j]);
				break;
			}
			// The source is read backwards and the key forwards, and each wraps at its own length,
			// so their pairing shifts from pass to pass.
			j--;
			if (j < 0) {
				j = baseLength - 1;
			}
			i++;
			if (i >= keyLength) {
				i = 0;
			}
			k++;
			if (k >= length) {
				k = 0;
			}
		}
		return bytes;
	}

	public String getDeviceModel() {
		return Build.MANUFACTURER + " / " + Build.MODEL;
	}

	private String cachedDeviceInfo = null;

	public String getDeviceDescription() {
		return Build.MANUFACTURER + " / " + Build.MODEL + " ( "
				+ getScreenSizeDensity() + " )";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Needs App.getInstance() to be ready. A size outside the four handled classes keeps "unknown
	 * screen".
	 */
	public String getScreenSizeDensity() {
		String result = "unknown screen";
		int screen_size = App.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		DisplayMetrics metrics = App.getInstance().getResources()
				.getDisplayMetrics();
		int density = metrics.densityDpi;
		switch (screen_size) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			// The cut-offs 140, 180, 260 and 340 fall between the standard densities, so a normal
			// screen at 320 dpi gives "normal-xhdpi" and at 480 dpi gives "normal-xxhdpi".
			result = (density <= 140 ? "small-ldpi"
					: density <= 180 ? "small-mdpi"
							: density <= 260 ? "small-hdpi"
									: density <= 340 ? "small-xhdpi"
											: "small-xxhdpi");
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			result = (density <= 140 ? "normal-ldpi"
					: density <= 180 ? "normal-mdpi"
							: density <= 260 ? "normal-hdpi"
									: density <= 340 ? "normal-xhdpi"
											: "normal-xxhdpi");
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			result = (density <= 140 ? "large-ldpi"
					: density <= 180 ? "large-mdpi"
							: density <= 260 ? "large-hdpi"
									: density <= 340 ? "large-xhdpi"
											: "large-xxhdpi");
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			result = (density <= 140 ? "xlarge-ldpi"
					: density <= 180 ? "xlarge-mdpi"
							: density <= 260 ? "xlarge-hdpi"
									: density <= 340 ? "xlarge-xhdpi"
											: "xlarge-xxhdpi");
			break;
		}
		return result;
	}

	/**
	 * The tablet check runs before the wide-layout check, so a device that passes both gets the
	 * tablet label.
	 */
	public String getStoreType() {
		String result = "android";
		if (App.getInstance().isTablet())
			result = "KindleAndroid";
		else if (App.getInstance().isWideLayout()) {
			result = "BlackberryAndroid";
		}
		return result;
	}

	private String cachedUserAgent = null;

	public void clearUserAgentCache() {
		cachedUserAgent = null;
	}

	/**
	 * The result has the form prefix, version, then in parentheses the platform label and OS
	 * release, size-density, locale and manufacturer / model, then " - " and the session cache
	 * key.
	 */
	public String getUserAgent() {
		if (cachedUserAgent != null)
			return cachedUserAgent;
		else {
			StringBuilder builder = new StringBuilder(userAgentPrefix);
			builder.append(' ');
			builder.append(appVersion);
			builder.append(' ');

			if (App.getInstance().isTablet())
				builder.append("(Amazon/Android ");
			else
				builder.append("(Android ");
			builder.append(getOsVersion());
			builder.append(';');

			int screen_size = App.getInstance().getResources()
					.getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
			DisplayMetrics metrics = App.getInstance().getResources()
					.getDisplayMetrics();

			// For a screen size outside these four cases nothing is appended, so the text reads
			// ";-hdpi" with no size.
			switch (screen_size) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				builder.append("small");
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				builder.append("normal");
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				builder.append("large");
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				builder.append("xlarge");
				break;
			}
			builder.append('-');

			int density = metrics.densityDpi;

			// The DisplayMetrics constants are 120, 160 and 240 dpi, so anything above 240, such
			// as 320 or 480, is reported as "xhdpi". getScreenSizeDensity instead has an xxhdpi
			// step.
			if (density <= DisplayMetrics.DENSITY_LOW) {
				builder.append("ldpi");
			} else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
				builder.append("mdpi");
			} else if (density <= DisplayMetrics.DENSITY_HIGH) {
				builder.append("hdpi");
			} else {
				builder.append("xhdpi");
			}
			builder.append(';');
			builder.append(App.getInstance().getResources()
					.getConfiguration().locale.toString());
			builder.append(';');

			builder.append(getDeviceModel());
			builder.append(") - ");
			// With no session, or an empty cache key, the literal "unknown udid" is used.
			String udid = null;
			if (UserSession.getInstance() != null)
				udid = UserSession.getInstance().getCacheKey();
			if (udid != null && udid.length() > 0)
				builder.append(udid);
			else
				builder.append("unknown udid");

			// The string is reused from now on, so a cache key or locale that changes later only
			// shows up after clearUserAgentCache.
			cachedUserAgent = builder.toString();
			return cachedUserAgent;
		}
	}

	/** Constants of the push library. */
	public static class AppConstants extends com.obnomex.p4p.AppConstants {
		public static String SENDER_ID = null;
		public static boolean NEWSSTAND = false;

		/**
		 * Reads the static AppConfig.instance, which must be set first; getAppVersion ignores ctx
		 * and returns the constructor's appVersion.
		 */
		public static String getAppId() {
			return instance.getAppName();
		}

		public static String getAppVersion(Context ctx) {
			return instance.appVersion;
		}
	}
}
