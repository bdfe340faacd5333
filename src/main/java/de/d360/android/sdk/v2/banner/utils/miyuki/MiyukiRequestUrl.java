/*
 * Turns a banner's external campaign URL into a request URL carrying device, locale and user data.
 * The constructor takes the base URL and placement from the banner model, setters supply the user
 * fields, and private helpers derive country, language, OS, device type and advertising id.
 * buildUrl returns a new string with these values appended as query parameters and skips empty
 * ones. parsePlaceholders replaces {TOKEN} markers inside the URL with percent-encoded values and
 * stores the result back in mUrl, so a buildUrl call made after it starts from the substituted
 * URL.
 */
package de.d360.android.sdk.v2.banner.utils.miyuki;

import de.d360.android.sdk.v2.ad.config.General;
import de.d360.android.sdk.v2.infoUtils.DeviceInfo;
import de.d360.android.sdk.v2.storage.db.model.BannerModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class MiyukiRequestUrl {

	/**
	 * 0 means unset to buildUrl, which drops it, but parsePlaceholders still substitutes it as
	 * "0".
	 */
	private int age;
	private String appInstanceId;
	private String deviceId;
	private DeviceInfo mDeviceInfo;
	private String gender;
	/**
	 * NaN marks an unset coordinate: buildUrl drops it, and parsePlaceholders leaves its token in
	 * place.
	 */
	private Float geoLatitude = Float.NaN;
	private Float geoLongitude = Float.NaN;
	private General mConfig;
	private String mPlacement;
	/**
	 * Starts as the campaign URL. parsePlaceholders overwrites it with its result, and later calls
	 * of either method start from that.
	 */
	private String mUrl;
	private String personId;
	private String publisherName;
	private String registrationDate;
	private String tagsBlackList;
	private String tagsWhiteList;
	private String userId;
	private String userRole;
	/**
	 * Separate from gender: only parsePlaceholders uses userSex, and only buildUrl uses gender.
	 */
	private String userSex;
	private String username;

	/**
	 * Only the base URL and placement come from the model; every user field starts unset (null, 0
	 * or NaN).
	 */
	public MiyukiRequestUrl(BannerModel model, General config, DeviceInfo deviceInfo) {
		mUrl = model.getExternalCampaignUrl();
		mPlacement = model.getPlacement();
		mConfig = config;
		mDeviceInfo = deviceInfo;
	}

	private String getAndroidAdvertisementId() {
		// Null when no config was given, which drops mm_dvid and leaves {DEVICE_ID_VALUE} in the
		// URL.
		return mConfig != null ? mConfig.getAdvertisementId() : null;
	}

	private String getCountryCode() {
		// Lower-cases the default locale's country, for example US becomes us.
		String country = Locale.getDefault().getCountry();
		return country != null ? country.toLowerCase() : country;
	}

	private String getDeviceIdType() {
		return "adid";
	}

	private String getDeviceType() {
		// Needs a non-null mDeviceInfo; any device for which hasPhone is false is reported as a
		// tablet.
		return mDeviceInfo.hasPhone() ? "phone": "tablet";
	}

	/**
	 * Formats one query pair or nothing. Example: ("mm_pl", "home", "&") gives "mm_pl=home&";
	 * ("age", 0, "&") gives "" because "0" counts as empty; a NaN Float or a null value also gives
	 * "". With a null suffix the pair is returned bare.
	 */
	private String getKeyValPairIfValueNotEmpty(String key, Object value, String suffix) {

		// an unset Float (NaN) counts as empty
		String val = value instanceof Float && ((Float) value).isNaN() ? "" : null;
		if (val == null) {
			val = value != null ? String.valueOf(value) : null;
		}

		String keyval = "";

		// The "0" check covers an unset age, but it also drops any string field whose value is
		// exactly "0".
		if (val != null && !"".equals(val) && !"0".equals(val)) {
			keyval = keyval.concat(key + "=" + val);
		}

		// if concatenated keyval is not empty, add suffix
		if (!"".equals(keyval) && suffix != null) {
			keyval = keyval.concat(suffix);
		}

		return keyval;

	}

	private String getLocaleCode() {
		String language = mDeviceInfo.getLanguage();
		// Lower-cases the device language; a null language stays null.
		return language != null ? language.toLowerCase() : language;
	}

	private String getOs() {
		return "android";
	}

	private String getPlacement() {
		return mPlacement;
	}

	private void replacePlaceholderIfValueIsNotEmpty( String placeholder, String val ) {
		if (val != null) {
			try {
				// URLEncoder turns spaces into "+", which are then rewritten as %20. A literal "+"
				// in the value is already %2B and is not touched. Every occurrence of the token is
				// replaced. A null value leaves the token as it is, and an empty value removes it.
				mUrl = mUrl.replace(placeholder, URLEncoder.encode(val, "UTF-8").replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public String buildUrl() {
		// A "?" is always added, so mUrl is expected to carry no query of its own. Values are
		// appended as plain strings, without encoding.
		String url = mUrl + "?";

		url = url.concat(getKeyValPairIfValueNotEmpty("mm_ch", getPublisherName(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_pl", getPlacement(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_c", getCountryCode(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_l", getLocaleCode(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_os", getOs(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_dt", getDeviceType(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_dvidt", getDeviceIdType(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_dvid", getAndroidAdvertisementId(), "&"));

		// User fields set through setters. Tags, userSex, appInstanceId, deviceId and personId
		// never appear here; they reach the URL only through parsePlaceholders.
		url = url.concat(getKeyValPairIfValueNotEmpty("username", getUsername(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("userid", getUserId(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_glat", getGeoLatitude(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("mm_glon", getGeoLongitude(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("gender", getGender(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("age", getAge(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("user_role", getUserRole(), "&"));
		url = url.concat(getKeyValPairIfValueNotEmpty("reg_date", getRegistrationDate(), "&"));

		// Every pair that is present ends with "&", so the last one is trimmed; with no pairs, the
		// lone "?" goes instead. Example: "...&mm_dvidt=adid&" ends as "...&mm_dvidt=adid".
		if (url.endsWith("&") || url.endsWith("?")) {
			url = url.substring(0, url.length() - 1);
		}

		return url;
	}

	public int getAge() {
		return age;
	}

	public String getAppInstanceId() {
		return appInstanceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getGender() {
		return gender;
	}

	public Float getGeoLatitude() {
		return geoLatitude;
	}

	public Float getGeoLongitude() {
		return geoLongitude;
	}

	public String getPersonId() {
		return personId;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public String getRegistrationDate() {
		return registrationDate;
	}

	public String getTagsBlackList() {
		return tagsBlackList;
	}

	public String getTagsWhiteList() {
		return tagsWhiteList;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserRole() {
		return userRole;
	}

	public String getUserSex() {
		return userSex;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Substitutes device and user values into the placeholder tokens of mUrl and returns the
	 * result. A second call finds only the tokens that were left because their value was null.
	 */
	public String parsePlaceholders() {

		// Decodes percent-encoded braces in either case, so %7BUSER_ID%7D or %7buser_id... becomes
		// {USER_ID}-style text before matching. Tokens are matched case-sensitively.
		mUrl = mUrl.replace("%7B", "{").replace("%7b", "{").replace("%7D", "}").replace("%7d", "}");

		// Replacements run in this order. Substituted values are percent-encoded, so they cannot
		// contain a later token.
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.COUNTRY_CODE, getCountryCode());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.DEVICE_ID_TYPE, getDeviceIdType());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.DEVICE_ID_VALUE, getAndroidAdvertisementId());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.DEVICE_OS, getOs());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.DEVICE_TYPE, getDeviceType());
		// Only a set coordinate is substituted, for example 52.52f becomes "52.52". A NaN
		// coordinate keeps its token in the URL.
		if (!Float.isNaN(getGeoLatitude())) {
			replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.GEO_LATITUDE, String.valueOf(getGeoLatitude()));
		}
		if (!Float.isNaN(getGeoLongitude())) {
			replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.GEO_LONGITUDE, String.valueOf(getGeoLongitude()));
		}
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.LANGUAGE, getLocaleCode());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.PLACEMENT_NAME, getPlacement());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.PUBLISHER_NAME, getPublisherName());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.REGISTRATION_DATE, getRegistrationDate());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.TAGS_BLACKLIST, getTagsBlackList());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.TAGS_WHITELIST, getTagsWhiteList());
		// Age is never null here, so {USER_AGE} is always replaced, with "0" when no age was set.
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.USER_AGE, String.valueOf(getAge()));
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.USER_ID, getUserId());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.USER_NAME, getUsername());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.USER_ROLE, getUserRole());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.USER_SEX, getUserSex());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.CRM_APP_INSTANCE_ID, getAppInstanceId());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.CRM_DEVICE_ID, getDeviceId());
		replacePlaceholderIfValueIsNotEmpty(UrlPlaceholder.CRM_PERSON_ID, getPersonId());

		return mUrl;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setAppInstanceId(String appInstanceId) {
		this.appInstanceId = appInstanceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGeoLatitude(float latitude) {
		this.geoLatitude = latitude;
	}

	public void setGeoLongitude(float longitude) {
		this.geoLongitude = longitude;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public void setTagsBlackList(String tagsBlackList) {
		this.tagsBlackList = tagsBlackList;
	}

	public void setTagsWhiteList(String tagsWhiteList) {
		this.tagsWhiteList = tagsWhiteList;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The token strings parsePlaceholders searches for, braces included.
	 */
	public class UrlPlaceholder {

		public static final String COUNTRY_CODE = "{COUNTRY_CODE}";
		public static final String CRM_APP_INSTANCE_ID = "{CRM_APP_INSTANCE_ID}";
		public static final String CRM_DEVICE_ID = "{CRM_DEVICE_ID}";
		public static final String CRM_PERSON_ID = "{CRM_PERSON_ID}";
		public static final String DEVICE_ID_TYPE = "{DEVICE_ID_TYPE}";
		public static final String DEVICE_ID_VALUE = "{DEVICE_ID_VALUE}";
		public static final String DEVICE_OS = "{DEVICE_OS}";
		public static final String DEVICE_TYPE = "{DEVICE_TYPE}";
		public static final String GEO_LATITUDE = "{GEO_LATITUDE}";
		public static final String GEO_LONGITUDE = "{GEO_LONGITUDE}";
		public static final String LANGUAGE = "{LANGUAGE}";
		public static final String PLACEMENT_NAME = "{PLACEMENT_NAME}";
		public static final String PUBLISHER_NAME = "{PUBLISHER_NAME}";
		public static final String REGISTRATION_DATE = "{REGISTRATION_DATE}";
		public static final String TAGS_BLACKLIST = "{TAGS_BLACKLIST}";
		public static final String TAGS_WHITELIST = "{TAGS_WHITELIST}";
		public static final String USER_AGE = "{USER_AGE}";
		public static final String USER_ID = "{USER_ID}";
		public static final String USER_NAME = "{USER_NAME}";
		public static final String USER_ROLE = "{USER_ROLE}";
		public static final String USER_SEX = "{USER_SEX}";
		final MiyukiRequestUrl requestUrl;

		public UrlPlaceholder(MiyukiRequestUrl miyukiRequestUrl) {
			this.requestUrl = miyukiRequestUrl;
		}
	}

}
