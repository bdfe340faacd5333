/*
 * Base screen for the app's activities: it owns one loading dialog, at most one interstitial ad,
 * Facebook sharing and the opening of downloaded PDF issues. onCreate must run first, because it
 * builds the Facebook lifecycle helper and the progress dialog that the other methods null-check.
 * Each lifecycle callback forwards to the Facebook helper, the D360 SDK, Adjust, the AGOF tracker
 * or RatePrompter. Sharing goes through shareOnFacebook, which picks the native share dialog, the
 * web feed dialog or a session login. pendingShare records a share that is waiting for a Facebook
 * session.
 */
package de.fennolia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.obnomex.p4p.App;
import com.obnomex.p4p.InappBrowserActivity;
import com.obnomex.p4p.P4PActivity;
import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.p4p.util.DateFormats;
import com.obnomex.pdf.PdfIntentBuilder;
import com.obnomex.pdf.PdfReaderConfig;
import com.obnomex.uilib.RatePrompter;
import com.obnomex.util.download.DownloadZip;
import com.obnomex.util.gui.GuiCallback;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;

import de.fennolia.android.model.AgofTracker;
import de.d360.android.sdk.v2.D360Sdk;
import de.d360.android.sdk.v2.interfaces.D360DeeplinkCallbackInterface;

import java.io.File;

/**
 * Base class for Activities, which handles the loading dialog, interstitial ads and Facebook sharing.
 */
public class BaseActivity extends P4PActivity implements GuiCallback, D360DeeplinkCallbackInterface {
	/**
	 * Created in onCreate; every lifecycle forwarder checks it for null, because it is unset until
	 * then.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Holds at most one ad: showInterstitial builds one only while this is null, and
	 * closeInterstitial sets it back to null.
	 */
	SASInterstitialView interstitialView;
	private ProgressDialog progressDialog;

	@Override
	public void showLoadingDialog() {
		// Does nothing before onCreate has built the dialog, and nothing while the activity is
		// finishing.
		if (progressDialog != null && !isFinishing())
			progressDialog.show();
	}

	@Override
	public void hideLoadingDialog() {
		// Dismisses only a dialog that is showing, so repeated hide calls do nothing.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void execute(String url) {
		InappBrowserActivity.launch(this, url, null, true);
	}

	void showFeedDialog() {

		// The values start as null, so any key that could not be read falls back to a string
		// resource below.
		String shareText = null;
		String shareUrl = null;
		String shareIcon = null;

		// Any Throwable from the config chain is swallowed, for example a NullPointerException
		// when no init state or config exists yet; keys not yet read stay null.
		try {
			shareUrl = ABApp.getInstance2().getInitState().getConfig().getValue("shareUrlAndroid");
			shareText = ABApp.getInstance2().getInitState().getConfig().getValue("shareText");
			shareIcon = ABApp.getInstance2().getInitState().getConfig().getValue("shareImageAnd");
		} catch (Throwable e) {
		}

		// Each value falls back on its own: a config that has only shareText still uses the
		// resource URL and icon.
		if (shareUrl == null)
			shareUrl = getString(R.string.default_share_url);

		if (shareText == null)
			shareText = getString(R.string.default_share_text);

		if (shareIcon == null)
			shareIcon = getString(R.string.facebook_default_icon);

		Bundle params = new Bundle();
		params.putString("name", shareText);
		params.putString("link", shareUrl);
		params.putString("picture", shareIcon);

		try {
			// The feed dialog uses the current active session; any failure while building or
			// showing it is swallowed, so no dialog appears.
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(BaseActivity.this, Session.getActiveSession(), params)).build();
			feedDialog.setOnCompleteListener(new WebDialogCompleteListener(this, feedDialog));

			feedDialog.show();
		} catch (Exception ex) {
		}

		// Cleared in every case, including when the dialog could not be shown.
		pendingShare = false;
	}

	/**
	 * One handler is shared by every interstitial this activity loads.
	 */
	private SASAdView.AdResponseHandler adResponseHandler = new AdResponseListener(this);

	/**
	 * Teardown order: close the ad, hide it, detach it from a ViewGroup parent if it has one,
	 * release it, then clear the field so a later showInterstitial can build a new ad.
	 */
	void closeInterstitial() {
		if (interstitialView != null) {
			interstitialView.close();
			interstitialView.setVisibility(View.GONE);
			if (interstitialView.getParent() instanceof ViewGroup) {
				((ViewGroup) interstitialView.getParent()).removeView(interstitialView);
			}
			interstitialView.onDestroy();
			interstitialView = null;
		}
	}

	public void showInterstitial(int siteID, int pageID, String formatID) {
		if (interstitialView == null) {
			if (getParent() == null) {
			}

			// Built on the dialog context, so an activity embedded in a parent attaches the ad to
			// the parent's window.
			interstitialView = new SASInterstitialView(getDialogContext());
			interstitialView.loadAd(siteID, formatID, pageID, true, "", adResponseHandler, 5000);
		}
	}

	/**
	 * An embedded child activity returns its parent, so dialogs and ads are created on the
	 * top-level activity's window.
	 */
	public Context getDialogContext() {
		Activity activity = getParent();
		if (activity != null) {
			return activity;
		} else {
			return this;
		}
	}

	@Override
	public boolean tryOpenIssue(Issue issue, int pageIndex, boolean allowCachedVersion) {
		return openPdfIssue(issue, pageIndex, allowCachedVersion, issue.getProductGroup().getReaderSettings().isPdfPortrait50Zoom(),
				issue.getProductGroup().getReaderSettings().isPdfLandscape50Zoom());
	}

	boolean pendingShare = false;

	private Session.StatusCallback sessionCallback = new SessionStatusListener(this);

	/**
	 * Finds the issue's download task, takes the first listed entry whose name ends in ".pdf", and
	 * starts the PDF reader on it. Returns false when there is no task, no entries or no PDF. It
	 * also returns false when preview pages are 0 and a cached version is allowed. Example:
	 * pagesReview 5 with allowCachedVersion true opens a preview capped at 5 pages.
	 */
	protected boolean openPdfIssue(Issue issue, int pageIndex, boolean allowCachedVersion, boolean portrait50Zoom, boolean landscape50Zoom) {
		DownloadZip localZip;
		// allowCachedVersion chooses the task looked up by file; otherwise the regular download
		// task is used.
		if (allowCachedVersion)
			localZip = App.getInstance().getDownloadTaskForFile(issue);
		else
			localZip = App.getInstance().getDownloadTask(issue);

		ProductGroup productGroup = issue.getProductGroup();

		File[] fileList = localZip != null ? localZip.listEntries() : null;
		if (fileList != null) {

			File pdfFile = null;
			for (File file : fileList) {
				// The first match in listing order wins, and the match is case-sensitive.
				if (file.getName().endsWith(".pdf")) {
					pdfFile = file;
					break;
				}
			}

			if (pdfFile != null) {
				if (productGroup.getReaderSettings().getPagesReview() == 0 && allowCachedVersion) {
				} else {
					PdfIntentBuilder pdfIntentBuilder = PdfReaderConfig.createReader(this, pdfFile);
					pdfIntentBuilder.setPortrait50Zoom(portrait50Zoom);
					pdfIntentBuilder.setLandscape50Zoom(landscape50Zoom);
					pdfIntentBuilder.setDocumentId(issue.getId());
					// A negative pageIndex leaves the reader at its default start page.
					if (pageIndex >= 0)
						pdfIntentBuilder.setStartLogicalPageIndex(pageIndex);

					if (allowCachedVersion) {
						int previewPages = productGroup.getReaderSettings().getPagesReview();
						if (previewPages > 0) {
							pdfIntentBuilder.setPreviewMaxPages(previewPages);
						} else {
							pdfIntentBuilder.disablePreview();
						}
					}
					// Fills the placeholders in the title template. Example: "%title% %date%"
					// becomes the product group name followed by the release date formatted with
					// DateFormats.ISSUE_DATE.
					pdfIntentBuilder.setTitle(getString(R.string.pdfTitleFormat).replace("%title%", issue.getProductGroup().getName())
							.replace("%date%", DateFormats.ISSUE_DATE.format(issue.getReleaseDate())));
					return pdfIntentBuilder.start();

				}
			}
		}
		return false;
	}

	/**
	 * Reads share values the same way as showFeedDialog, then tries three routes in order: the
	 * native share dialog, the feed dialog on an open session, or opening a session with the login
	 * UI.
	 */
	public void shareOnFacebook() {
		String shareText = null;
		String shareUrl = null;
		String shareIcon = null;

		try {
			shareUrl = ABApp.getInstance2().getInitState().getConfig().getValue("shareUrlAndroid");
			shareText = ABApp.getInstance2().getInitState().getConfig().getValue("shareText");
			shareIcon = ABApp.getInstance2().getInitState().getConfig().getValue("shareImageAnd");
		} catch (Throwable e) {
		}

		if (shareUrl == null)
			shareUrl = getString(R.string.default_share_url);

		if (shareText == null)
			shareText = getString(R.string.default_share_text);

		if (shareIcon == null)
			shareIcon = getString(R.string.facebook_default_icon);

		if (FacebookDialog.canPresentShareDialog(this.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this).setLink("https://developers.facebook.com/android").setLink(shareUrl).setName(shareText).setPicture(shareIcon)
					.build();
			// The helper tracks the pending call, so its result comes back through
			// onActivityResult.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		}
		else {
            if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                showFeedDialog();
            } else {
                // Marks the share as waiting while the session opens; sessionCallback receives the
                // session state changes.
                pendingShare = true;
                Session.openActiveSession(this, true, sessionCallback);
            }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards results so the Facebook helper can finish pending share-dialog calls.
		if (uiHelper != null) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == 123) {
			BitmapCache.getInstance().reload();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The null callback means this helper reports no session state changes to this activity.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		// Registers this activity for D360 deeplinks before starting the SDK.
		D360Sdk.setDeeplinkCallback(this);
		D360Sdk.start(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.appLoading));
		progressDialog.setIndeterminate(true);
		// Touches outside the dialog do not cancel it, so only a cancel such as the back key
		// reaches FinishOnCancelListener.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new FinishOnCancelListener(this));
	}

	@Override
	protected void onDestroy() {
		// Releases the interstitial directly here, without the detach steps in closeInterstitial.
		D360Sdk.onDestroy(this);
		super.onDestroy();
		if (interstitialView != null)
			interstitialView.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	// Forwards key events to the interstitial ad
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (interstitialView != null) {
			// The ad sees the key-up first, but the event always goes on to super as well.
			interstitialView.handleKeyUpEvent(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		D360Sdk.onNewIntent(this, intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		D360Sdk.onPause(this);
		if (uiHelper != null) {
			uiHelper.onPause();
		}
		Adjust.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		D360Sdk.onResume(this);
		// Logs an app activation with the app's Facebook id on every resume.
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		if (uiHelper != null) {
			uiHelper.onResume();
		}
		Adjust.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		D360Sdk.onStart(this);
		// AGOF tracking starts after super.onStart and stops before super.onStop, so it covers
		// only the time the activity is visible.
		AgofTracker.startActivityTracking();
	}

	@Override
	protected void onStop() {
		AgofTracker.stopActivityTracking();
		D360Sdk.onStop(this);
		super.onStop();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		RatePrompter.onUserInteraction(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		D360Sdk.onWindowFocusChange(hasFocus);
	}
}
