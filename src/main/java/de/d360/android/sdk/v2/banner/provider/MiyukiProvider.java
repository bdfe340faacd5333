/*
 * Fetches one banner over HTTP and turns the JSON reply into a Banner with its display steps.
 * requestBanner builds the URL from the configs, device info and stored ids, sends a GET and
 * passes the body to handleResponse. That method builds either an inline clickable image or a
 * full-screen image-then-web-page banner, or drops the banner when none is served. The single
 * mBanner field carries the result back to getBanner.
 */
package de.d360.android.sdk.v2.banner.provider;

import de.d360.android.sdk.v2.D360Events;
import de.d360.android.sdk.v2.ad.config.General;
import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.listener.BannerListener;
import de.d360.android.sdk.v2.banner.step.ImageStep;
import de.d360.android.sdk.v2.banner.step.WebViewStep;
import de.d360.android.sdk.v2.banner.utils.miyuki.MiyukiRequestUrl;
import de.d360.android.sdk.v2.banner.view.listener.OnClickOpenExternalUrl;
import de.d360.android.sdk.v2.infoUtils.DeviceInfo;
import de.d360.android.sdk.v2.net.RequestUtils;
import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.storage.db.model.BannerModel;
import de.d360.android.sdk.v2.utils.D360Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MiyukiProvider extends AbstractBannerProvider {

	/**
	 * Non-null at construction. handleResponse sets it to null for an empty reply, and
	 * requestBanner rebuilds it before the next request.
	 */
	private Banner mBanner                 = new Banner();
	private DeviceInfo mDeviceInfo         = null;
	private D360SharedPreferences mSharedPreferences   = null;
	private BannerModel mBannerConfig          = null;
	private General mAdConfig    = null;
	private D360Events mEventsService    = null;
	private BannerListener mBannerListener = null;

	public MiyukiProvider(BannerModel config, General adConfig, DeviceInfo deviceInfo,
	                      D360Events eventsService, D360SharedPreferences sharedPreferences) {
		mDeviceInfo         = deviceInfo;
		mSharedPreferences         = sharedPreferences;
		mBannerConfig              = config;
		mAdConfig        = adConfig;
		mEventsService   = eventsService;
		mBanner.setEventsService(eventsService);
	}


	public MiyukiProvider(BannerModel config, General adConfig, DeviceInfo deviceInfo,
	                      D360Events eventsService, D360SharedPreferences sharedPreferences,
	                      BannerListener listener) {
		this(config, adConfig, deviceInfo, eventsService, sharedPreferences);
		if (listener != null) {
			mBanner.setBannerListener(listener);
			mBannerListener = listener;
		}
	}

	/**
	 * Handle json response
	 *
	 * @param response
	 * @throws JSONException
	 */
	private void handleResponse(String response) throws JSONException {
		JSONObject json = new JSONObject(response);

		// A missing status counts the same as "empty": both {} and {"status":"empty"} null the
		// banner, while any other status value goes on to build steps.
		String status = json.has("status") ? json.getString("status") : null;
		boolean hasRenderBanner = status != null && !status.equals("empty");

		if (hasRenderBanner) {
			if (json.has("campaign_id"))
				mBanner.getExecutionState().setBannerId(json.getString("campaign_id"));

			// The two checks are independent. A reply with a non-empty status but neither key pair
			// leaves the banner without steps, which requestBanner then reports as an error.
			if (json.has("image_url") && json.has("html_url"))
				interstitialBanner(json);

			if (json.has("image_url") && json.has("click_url"))
				imageWithClickLinkBanner(json);
		} else {
			// Remove the banner. A return of null in getBanner() signals no banner
			mBanner = null;
		}
	}

	/**
	 * Creates a image banner which opens a click link
	 *
	 * @param json The response json given by miyuki
	 * @throws JSONException
	 */
	private void imageWithClickLinkBanner(JSONObject json) throws JSONException {
		OnClickOpenExternalUrl onClickImageLister = new OnClickOpenExternalUrl(json.getString("click_url"), mBanner);

		// The step id "1" is the same id passed to setFirstStepId below, which marks this step as
		// the starting one.
		ImageStep imageStep = createImageStep(String.valueOf(1));
		imageStep.setImageUrl(json.getString("image_url"));
		imageStep.setOnClickImageListener(onClickImageLister);

		mBanner.setFirstStepId(String.valueOf(1));
		mBanner.addStep(imageStep);
		// Shown inline without a close button, so Dispatcher.execute renders it in the root view
		// container rather than in a separate activity.
		mBanner.setHasCloseButton(false);
		mBanner.setIsFullScreen(false);
	}

	/**
	 * Creates a image banner which opens a html banner
	 *
	 * @param json The response json given by miyuki
	 * @throws JSONException
	 */
	private void interstitialBanner(JSONObject json) throws JSONException {
		ImageStep imageStep = createImageStep(String.valueOf(1));
		imageStep.setImageUrl(json.getString("image_url"));

		WebViewStep webViewStep = createWebViewStep(String.valueOf(2));
		webViewStep.setHtmlUrl(json.getString("html_url"));

		imageStep.setNextStepId(String.valueOf(2));
		imageStep.setNextStep(webViewStep);

		mBanner.setFirstStepId(String.valueOf(1));
		mBanner.addStep(imageStep);
		mBanner.addStep(webViewStep);
		// Full screen with a close button, so Dispatcher.execute stores it for popBanner and
		// starts D360BannerActivity.
		mBanner.setHasCloseButton(true);
		mBanner.setIsFullScreen(true);
	}


	/**
	 * @return the banner or null
	 */
	@Override
	public Banner getBanner() {
		// Issues a new network request on every call, and the return value is null when the server
		// had no banner.
		requestBanner();
		return mBanner;
	}

	public void requestBanner() {
		if (mBanner == null) {
			mBanner = new Banner();
			mBanner.setEventsService(mEventsService);
			if (mBannerListener != null) {
				mBanner.setBannerListener(mBannerListener);
			}
		}
		MiyukiRequestUrl miyukiRequestUrl = new MiyukiRequestUrl(mBannerConfig, mAdConfig, mDeviceInfo);
		miyukiRequestUrl.setAppInstanceId(mSharedPreferences.getAppInstanceId());
		miyukiRequestUrl.setDeviceId(mSharedPreferences.getDeviceId());
		miyukiRequestUrl.setPersonId(mSharedPreferences.getPersonId());

		String url = miyukiRequestUrl.parsePlaceholders();

		// These credentials apply to the next request only, so they are set right before the GET
		// below.
		RequestUtils.setHttpAuthUserForNextRequest(mBannerConfig.getAuthUser());
		RequestUtils.setHttpAuthPassForNextRequest(mBannerConfig.getAuthPass());
		String response = RequestUtils.request(url, "GET", null);

		try {
			if (response != null) {
				handleResponse(response);
			}
			// A null banner means an empty reply, which is not an error. A banner left with no
			// steps fires ERROR instead.
			if (mBanner != null && !mBanner.hasSteps()) {
				mBanner.notifyEvent(Banner.Event.ERROR);
			}
		} catch (JSONException e) {
			D360Log.e("Invalid response received");
			// mBanner is non-null here because handleResponse only nulls it in the branch that
			// cannot throw.
			mBanner.notifyEvent(Banner.Event.ERROR);
		}
	}
}
