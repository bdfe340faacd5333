/*
 * Holds per-banner flags and identifiers that record how far a banner got, from loading through
 * opening, clicking, closing or leaving the app, along with the ids and request URL tied to it.
 * The setters are plain field writes, and decorateEventDataSection copies every value into an
 * event's JSON data in one pass. Whatever was set before that call is what gets reported.
 */
package de.d360.android.sdk.v2.banner.campaign;

import org.json.JSONException;
import org.json.JSONObject;

public class ExecutionState {

	/**
	 * Object containing states of the Executor. The state is passed to the
	 * Event's data by decorateEventDataSection()!
	 */

	private boolean mBannerLoaded         = false;
	private boolean mBannerOpened         = false;
	private boolean mBannerClosed         = false;
	private boolean mBannerFailedToLoad   = false;
	private boolean mBannerLeftApplication= false;
	private boolean mBannerClicked        = false;

	/**
	 * Stays null until setRequestUrl is called, and while null it is left out of the event data.
	 */
	private String mRequestUrl            = null;

	/**
	 * Each id below is optional: any that is still null is left out of the event JSON instead of
	 * being written as JSON null.
	 */
	private String mBannerId              = null;
	private String mCampaignId            = null;
	private String mSenderId              = null;
	private String mAnnouncerNotificationId = null;
	private String mNotificationId        = null;
	private String mOverlayId             = null;

	/**
	 * Skips null values so the key stays absent, because JSONObject.put with a null value removes
	 * any existing mapping for that key instead of storing it.
	 */
	private void addNotNullStringValue(JSONObject json, String key, String value) throws JSONException {
		if (value != null) {
			json.put(key, value);
		}
	}

	/**
	 * Writes into the caller's object and returns that same instance, so any existing keys with
	 * these names are overwritten and the result can be passed straight on.
	 */
	public JSONObject decorateEventDataSection(JSONObject recentEventData) throws JSONException {
		// The six flags are always written, so an event for a banner that only loaded carries
		// bannerLoaded true and the other five flags false.
		recentEventData.put("bannerLoaded",          isBannerLoaded());
		recentEventData.put("bannerOpened",          isBannerOpened());
		recentEventData.put("bannerClosed",          isBannerClosed());
		recentEventData.put("bannerClicked",         isBannerClicked());
		recentEventData.put("bannerFailedToLoad",    isBannerFailedToLoad());
		recentEventData.put("bannerLeftApplication", isBannerLeftApplication());
		// Example: with only bannerId and campaignId set, the result gains those two string keys
		// and none of the other four id keys or requestUrl.
		addNotNullStringValue(recentEventData, "bannerId",                  getBannerId());
		addNotNullStringValue(recentEventData, "campaignId",                getCampaignId());
		addNotNullStringValue(recentEventData, "senderId",                  getSenderId());
		addNotNullStringValue(recentEventData, "announcerNotificationId",   getAnnouncerNotificationId());
		addNotNullStringValue(recentEventData, "notificationId",            getNotificationId());
		addNotNullStringValue(recentEventData, "overlayId",                 getOverlayId());
		addNotNullStringValue(recentEventData, "requestUrl",                getRequestUrl());
		return recentEventData;
	}

	public String getAnnouncerNotificationId() {
		return mAnnouncerNotificationId;
	}

	public String getBannerId() {
		return mBannerId;
	}

	public String getCampaignId() {
		return mCampaignId;
	}

	public String getNotificationId() {
		return mNotificationId;
	}

	public String getOverlayId() {
		return mOverlayId;
	}

	public String getRequestUrl() {
		return mRequestUrl;
	}

	public String getSenderId() {
		return mSenderId;
	}

	public boolean isBannerClicked() {
		return mBannerClicked;
	}

	public boolean isBannerClosed() {
		return mBannerClosed;
	}

	public boolean isBannerFailedToLoad() {
		return mBannerFailedToLoad;
	}

	public boolean isBannerLeftApplication() {
		return mBannerLeftApplication;
	}

	public boolean isBannerLoaded() {
		return mBannerLoaded;
	}

	public boolean isBannerOpened() {
		return mBannerOpened;
	}

	public void setAnnouncerNotificationId(String notificationId) {
		mAnnouncerNotificationId = notificationId;
	}

	public void setBannerClicked(boolean state) {
		mBannerClicked = state;
	}

	public void setBannerClosed(boolean state) {
		mBannerClosed = state;
	}

	public void setBannerFailedToLoad(boolean state) {
		mBannerFailedToLoad = state;
	}

	public void setBannerId(String bannerId) {
		mBannerId = bannerId;
	}

	public void setBannerLeftApplication(boolean state) {
		mBannerLeftApplication = state;
	}

	public void setBannerLoaded(boolean state) {
		mBannerLoaded = state;
	}

	public void setBannerOpened(boolean state) {
		mBannerOpened = state;
	}

	public void setCampaignId(String campaignId) {
		mCampaignId = campaignId;
	}

	public void setNotificationId(String notificationId) {
		mNotificationId = notificationId;
	}

	public void setOverlayId(String overlayId) {
		mOverlayId = overlayId;
	}

	public void setRequestUrl(String requestUrl) {
		mRequestUrl = requestUrl;
	}

	public void setSenderId(String senderId) {
		mSenderId = senderId;
	}


}
