/*
 * Shows a single image overlay inside an activity and reports its lifecycle (opened, clicked,
 * close button, closed, focus lost) to the SDK events service. showOverlay drives the build in
 * order: createLayout inflates the layout, createCloseButton builds the button and reads the close
 * action, and createOverlay loads the image, scales it and reads the click action. It then pins
 * the button top-right, marks "overlayActivity" running, sends the opened event and attaches both
 * listeners. Either tap sends its event and then calls closeActions, which finishes the activity,
 * clears the shared static state and runs the configured action. Subclasses are expected to set
 * overlayImagePath, assetLocalCopy, activityInstance and closeCallback before showOverlay runs.
 */
package de.d360.android.sdk.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.d360.android.sdk.v2.R;
import de.d360.android.sdk.v2.infoUtils.DeviceInfo;
import de.d360.android.sdk.v2.interfaces.D360OverlayCallbackInterface;
import de.d360.android.sdk.v2.sdk.overlay.Actions;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.db.model.AssetQueueModel;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

/** Abstract class for Overlay Activities */
public abstract class AbstractActivityForOverlay extends D360Activity {
	/**
	 * Shared by all instances; closeActions resets it to null and nothing else here reads it.
	 */
	public static String assetFilename;

	/* Navigation constants */
	public static final String OVERLAY_ID = "overlayId";

	/* General */
	public static boolean OVERLAY_CREATED = false;
	/**
	 * Passed unchanged to the general overlay callback and to closeCallback.
	 */
	public static boolean isStartOverlay = false;

	/* Related to creation of the asset */
	protected static AssetQueueModel assetLocalCopy = null;
	/**
	 * Only this reference is finished by selfDestroy, so if it is never set, closeActions does its
	 * other work but leaves the activity open.
	 */
	public Activity activityInstance = null;
	protected RelativeLayout layout_2 = null;
	protected ImageView closeButtonView = null;
	/**
	 * A null path means there is nothing to show, and showOverlay takes its early-close branch.
	 */
	protected String overlayImagePath = null;
	protected boolean useFullscreen = false;
	protected int backgroundColor = Color.WHITE;
	/**
	 * Only "centeredFitToWidth", matched ignoring case, gets matrix scaling; this default and any
	 * other value use CENTER_INSIDE.
	 */
	protected String scaleMode = "centeredFitIn";
	protected BitmapDrawable overlayImage = null;
	protected ImageView overlayImageView = null;
	protected D360OverlayCallbackInterface closeCallback = null;
	protected boolean isOverlayVisible = false;
	protected DeviceInfo deviceInfo = new DeviceInfo();

	/* Related to the click and close actions */
	protected String clickAction = null;
	/**
	 * createOverlay fills these from assetLocalCopy; the URL and deeplink fields are set only when
	 * both action and value are non-empty and the action matches exactly.
	 */
	protected String clickValue = null;
	protected String clickUrl = null;
	protected String clickDeeplink = null;

	/**
	 * Filled the same way by createCloseButton and sent with the close-button event.
	 */
	protected String closeAction = null;
	protected String closeValue = null;
	protected String closeUrl = null;
	protected String closeDeeplink = null;

	/**
	 * Handles the close actions
	 * 
	 * @param action
	 *            Action to be performed
	 */
	protected void closeActions(String action) {
		// finish() only schedules destruction, so the rest of this method still runs.
		selfDestroy();
		Manager.getInstance().setNotRunning("overlayActivity");

		D360Log.i("(AbstractActivityForOverlay#closeActions()) Close actions invoked!");

		// This must come before assetLocalCopy is nulled below, because the event reads its ids.
		if (D360SdkInternalCore.getEventsService() != null
				&& assetLocalCopy != null) {
			D360SdkInternalCore.getEventsService().ovlOverlayClosed(
					assetLocalCopy.getOverlayId(),
					assetLocalCopy.getCampaignId(),
					assetLocalCopy.getCampaignStepId(),
					assetLocalCopy.getSenderId(),
					assetLocalCopy.getNotificationId(),
					assetLocalCopy.getFullCampaignStepId(),
					assetLocalCopy.getAnnouncerNotificationId());
		}

		// Resets the shared static state so that the next overlay starts without this one's asset
		// or instance.
		isOverlayVisible = false;
		assetFilename = null;
		assetLocalCopy = null;
		D360SdkInternalCore.ovlInstance = null;

		// Defaults to true, so when no general callback is registered the configured action still
		// runs.
		boolean overlayCallbackOK = true;

		if (D360SdkInternalCore.getGeneralOverlayCallback() != null) {
			D360Log.i("(AbstractActivityForOverlay#closeActions()) Executing user's overlay callback");
			overlayCallbackOK = D360SdkInternalCore
					.getGeneralOverlayCallback().execute(null, action,
							isStartOverlay);
		}

		// A false return from the callback suppresses the action, and a null action (the fallback
		// from setOverlayClickListener) skips it too.
		if (overlayCallbackOK && action != null) {
			// For example, action "OverlayClicked" with clickAction "openUrl" calls
			// Actions.openUrl(clickValue). Matching here ignores case, while the
			// clickUrl/clickDeeplink mapping in createOverlay is case-sensitive.
			if ((action.equalsIgnoreCase("OverlayClicked"))
					&& (clickAction != null)) {
				if (clickAction.equalsIgnoreCase("openUrl")) {
					Actions.openUrl(clickValue);
					D360Log.i("(AbstractActivityForOverlay#closeActions()) Click Action: openUrl: "
							+ clickValue);
				} else if (clickAction
						.equalsIgnoreCase("openDeeplink")) {
					Actions.openDeeplink(clickValue);
					D360Log.i("(AbstractActivityForOverlay#closeActions()) Click Action: openDeeplink: "
							+ clickValue);
				} else if (clickAction
						.equalsIgnoreCase("triggerOptIn")) {
					Actions.triggerOptIn();
					D360Log.i("(AbstractActivityForOverlay#closeActions()) Click Action: triggerOptIn");
				}
			}

			if ((action.equalsIgnoreCase("OverlayClosed"))
					&& (closeAction != null)) {
				if (closeAction.equalsIgnoreCase("openUrl")) {
					Actions.openUrl(closeValue);
					D360Log.i("(AbstractActivityForOverlay#closeActions()) Close Action: openUrl: "
							+ closeValue);
				} else if (closeAction
						.equalsIgnoreCase("openDeeplink")) {
					Actions.openDeeplink(closeValue);
					D360Log.i("(AbstractActivityForOverlay#closeActions()) Close Action: openDeeplink: "
							+ closeValue);
				} else if (closeAction
						.equalsIgnoreCase("triggerOptIn")) {
					Actions.triggerOptIn();
					D360Log.i("(AbstractActivityForOverlay#closeActions()) Close Action: triggerOptIn");
				}
			}
		}

	}

	/** Creates the close button */
	protected void createCloseButton() {
		// The drawable is looked up by the name "btn_close" in the app's own package; without
		// resources or a context it stays null and no button is made.
		Drawable myImage = null;
		Resources myRes = getResources();

		if (myRes != null) {
			if (getApplicationContext() != null) {
				myImage = myRes.getDrawable(myRes.getIdentifier("btn_close",
						"drawable", getApplicationContext().getPackageName()));
			}
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int dipSize = 50;
		// Converts 50 dp to pixels; for example, density 2.0 gives a cap of 100 x 100 px.
		int heightPixels = (int) (dipSize * displaymetrics.density);
		int widthPixels = (int) (dipSize * displaymetrics.density);

		// Without a drawable closeButtonView keeps its old value, so showOverlay skips adding it
		// and setCloseListener attaches nothing.
		if (myImage != null) {
			closeButtonView = new ImageView(getApplicationContext());
			closeButtonView.setAdjustViewBounds(true);
			closeButtonView.setMaxWidth(widthPixels);
			closeButtonView.setMaxHeight(heightPixels);
			closeButtonView.setImageDrawable(myImage);
			closeButtonView.bringToFront();
			closeButtonView.setClickable(true);

			D360Log.i("(AbstractActivityForOverlay#createCloseButton()) Close button created");
		}

		if (assetLocalCopy != null) {
			closeAction = assetLocalCopy.getCloseAction();
			closeValue = assetLocalCopy.getCloseValue();

			if (D360String.isNotNullOrEmpty(closeAction)
					&& D360String.isNotNullOrEmpty(closeValue)) {
				if (closeAction.equals("openDeeplink")) {
					closeDeeplink = closeValue;
				}
				if (closeAction.equals("openUrl")) {
					closeUrl = closeValue;
				}
			}
		}
	}

	/**
	 * Creates a drawable from image
	 * 
	 * @param imagePath
	 *            Image path
	 */
	protected void createDrawableFromImage(String imagePath) {
		D360Log.i("(AbstractActivityForOverlay#createDrawableFromImage()) loading image from path: "
				+ imagePath);
		// If the file cannot be decoded, getBitmap() returns null and the next line throws;
		// showOverlay catches that and closes.
		overlayImage = new BitmapDrawable(getResources(), imagePath);
		// Setting the target density to the bitmap's own density makes the drawable draw at its
		// pixel size, with no density scaling.
		overlayImage.setTargetDensity(overlayImage.getBitmap()
				.getDensity());
		D360Log.i("(AbstractActivityForOverlay#createDrawableFromImage()) image size: "
				+ overlayImage.getBitmap().getWidth()
				+ "x"
				+ overlayImage.getBitmap().getHeight());
	}

	/**
	 * Creates the layout of the view
	 */
	protected void createLayout() {
		if (getApplicationContext() != null) {
			// If the context is null, layout_2 stays null and the later addView in showOverlay
			// throws into its catch block.
			setContentView(R.layout.overlay_image_activity);
			layout_2 = (RelativeLayout) findViewById(R.id.overlayImageLayout);
			layout_2.setBackgroundColor(backgroundColor);

			D360Log.i("(AbstractActivityForOverlay#createLayout()) Layout for overlay created");
		} else {
			D360Log.e("(AbstractActivityForOverlay#createLayout()) Application context is NULL");
		}
	}

	/** Creates the overlay view */
	protected void createOverlay() {
		if (overlayImagePath != null) {
			D360Log.i("(AbstractActivityForOverlay#createOverlay()) Overlay Image Path: "
					+ overlayImagePath);
			createDrawableFromImage(overlayImagePath);
			// Set once a path exists, even before the view is filled, and never reset here.
			OVERLAY_CREATED = true;
		}

		// If no image was loaded, overlayImageView stays null, and setOverlayClickListener then
		// closes the overlay with a null action.
		if (overlayImage != null) {
			overlayImageView = (ImageView) findViewById(R.id.overlayImageView);
			overlayImageView.setImageDrawable(overlayImage);
			setScaling();

			D360Log.i("(AbstractActivityForOverlay#createOverlay()) Overlay created");
		}

		if (assetLocalCopy != null) {
			clickAction = assetLocalCopy.getClickAction();
			clickValue = assetLocalCopy.getClickValue();

			if (D360String.isNotNullOrEmpty(clickAction)
					&& D360String.isNotNullOrEmpty(clickValue)) {
				if (clickAction.equals("openDeeplink")) {
					clickDeeplink = clickValue;
				}
				if (clickAction.equals("openUrl")) {
					clickUrl = clickValue;
				}
			}
		}
	}

	/**
	 * Starts from SCREEN_ORIENTATION_LOCKED, a newer API constant (hence the lint suppression),
	 * and keeps it when the orientation is neither landscape nor portrait; otherwise it pins the
	 * matching fixed orientation.
	 */
	@SuppressLint("InlinedApi")
	/**
	 * Locks window to the current orientation
	 */
	protected void lockWindowOrientation() {
		int reqOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			reqOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			D360Log.i("(D360DisplayOverlayActivity#lockWindowOrientation()) "
					+ "Screen orientation: LANDSCAPE");
		}

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			reqOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			D360Log.i("(D360DisplayOverlayActivity#lockWindowOrientation()) "
					+ "Screen orientation: PORTRAIT");
		}

		setRequestedOrientation(reqOrientation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity as the SDK's current overlay; closeActions clears it.
		D360SdkInternalCore.ovlInstance = this;
	}

	/**
	 * Reports loss of focus, and does nothing if the events service or the asset is missing.
	 */
	protected void onFocusLost() {
		if (D360SdkInternalCore.getEventsService() != null
				&& assetLocalCopy != null) {
			D360SdkInternalCore.getEventsService().ovlOverlayFocusLost(
					assetLocalCopy.getOverlayId(),
					assetLocalCopy.getCampaignId(),
					assetLocalCopy.getCampaignStepId(),
					assetLocalCopy.getSenderId(),
					assetLocalCopy.getNotificationId(),
					assetLocalCopy.getFullCampaignStepId(),
					assetLocalCopy.getAnnouncerNotificationId());
		}
	}

	/**
	 * Destroys the overlay activity
	 */
	public void selfDestroy() {
		// This does nothing when activityInstance was never set.
		if (activityInstance != null) {
			D360Log.i("(AbstractActivityForOverlay#selfDestroy()) Destroy overlay");
			activityInstance.finish();
		}
	}

	/**
	 * Sets close button listener
	 */
	protected void setCloseListener() {
		// Both must exist, because the handler reads the ids of the asset.
		if (closeButtonView != null && assetLocalCopy != null) {
			closeButtonView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// This check runs again at tap time because closeActions nulls the static
					// asset, so a tap after closing returns early.
					if (assetLocalCopy == null) {
						return;
					}
					D360SdkInternalCore.getEventsService()
							.ovlOverlayCloseButtonClicked(
									assetLocalCopy.getOverlayId(),
									assetLocalCopy.getCampaignId(),
									assetLocalCopy.getCampaignStepId(),
									assetLocalCopy.getSenderId(),
									assetLocalCopy.getNotificationId(),
									assetLocalCopy.getFullCampaignStepId(),
									assetLocalCopy
											.getAnnouncerNotificationId(),
									closeDeeplink, closeUrl);

					closeActions("OverlayClosed");
				}
			});
		}
	}

	/**
	 * Sets the overlay click listener
	 */
	protected void setOverlayClickListener() {
		// If the image view is missing, the overlay is closed at once through closeActions(null),
		// which runs the general callback but no action.
		if (overlayImageView != null && assetLocalCopy != null) {
			overlayImageView.setClickable(true);
			overlayImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (assetLocalCopy == null) {
						return;
					}
					D360Log.i("(AbstractActivityForOverlay#setOverlayClickListener()) Overlay clicked!");

					D360SdkInternalCore
							.getEventsService()
							.ovlOverlayClicked(assetLocalCopy.getOverlayId(),
									assetLocalCopy.getCampaignId(),
									assetLocalCopy.getCampaignStepId(),
									assetLocalCopy.getSenderId(),
									assetLocalCopy.getNotificationId(),
									assetLocalCopy.getFullCampaignStepId(),
									assetLocalCopy
											.getAnnouncerNotificationId(),
									clickDeeplink, clickUrl);
					closeActions("OverlayClicked");
				}
			});
		} else {
			D360Log.e("(AbstractActivityForOverlay#setOverlayClickListener()) No overlayImageView");
			closeActions(null);
		}
	}

	/**
	 * Sets the type of scaling for the overlay view
	 */
	protected void setScaling() {
		// Worked example: window 1080x1920 and bitmap 540x800 give scaleX = 2.0 and a scaled
		// height of 1600, so offsetY = (1920-1600)/2 = 160. A taller image gives a negative offset
		// and crops top and bottom equally, and a zero width keeps the scale at 1.
		if (scaleMode
				.equalsIgnoreCase("centeredFitToWidth")) {
			Point size;
			// Fullscreen overlays scale to the whole screen, the others to the window area.
			if (useFullscreen) {
				size = deviceInfo.getScreenDimensions();
			} else {
				size = deviceInfo.getWindowDimensions();
			}

			float scaleX = 1.0f;
			if (overlayImage.getBitmap().getWidth() > 0) {
				scaleX = ((float) size.x) / ((float) overlayImage.getBitmap()
						.getWidth());
			}
			Matrix mat = new Matrix();
			mat.setScale(scaleX, scaleX);
			/* center the scaled image vertically */
			float offsetY = (size.y - (scaleX * overlayImage.getBitmap()
					.getHeight())) / 2;
			mat.postTranslate(0, offsetY);
			overlayImageView.setImageMatrix(mat);
			overlayImageView.setScaleType(ImageView.ScaleType.MATRIX);

		} else {
			overlayImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}

	/**
	 * Shows the overlay on the screen
	 */
	public synchronized void showOverlay() {
		// Synchronized on the instance, so two calls on the same overlay cannot build it at the
		// same time.
		D360Log.i("(AbstractActivityForOverlay#showOverlay()) is overlay visible: "
				+ String.valueOf(Manager.getInstance().isRunning(
						"overlayActivity")));

		boolean doClose = false;
		if (overlayImagePath != null) {
			try {
				createLayout();
				createCloseButton();
				createOverlay();

				/* add buttons to layout */
				if (closeButtonView != null) {
					// addView gives the child default RelativeLayout params, so the cast works,
					// and setLayoutParams applies the added rules.
					layout_2.addView(closeButtonView);
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) closeButtonView
							.getLayoutParams();
					if (lParams != null) {
						lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						closeButtonView.setLayoutParams(lParams);
					}
				}

				if (!Manager.getInstance().isRunning(
						"overlayActivity")) {
					Manager.getInstance().setRunning(
							"overlayActivity");
				}
				// A null assetLocalCopy throws here, which the catch turns into a close.
				D360Log.i("(AbstractActivityForOverlay#showOverlay()) ASSET LOCAL COPY: "
						+ assetLocalCopy.toString());
				D360SdkInternalCore
						.getEventsService()
						.ovlOverlayOpened(assetLocalCopy.getOverlayId(),
								assetLocalCopy.getCampaignId(),
								assetLocalCopy.getCampaignStepId(),
								assetLocalCopy.getSenderId(),
								assetLocalCopy.getNotificationId(),
								assetLocalCopy.getFullCampaignStepId(),
								assetLocalCopy.getAnnouncerNotificationId());

				// Listeners are attached only after the opened event is sent, so a click event
				// never comes before it.
				setCloseListener();
				setOverlayClickListener();

				isOverlayVisible = true;
				Manager.getInstance().setRunning(
						"overlayActivity");
			} catch (Exception e) {
				D360Log.e("(AbstractActivityForOverlay#showOverlay()) Exception caught: "
						+ e.getMessage());
				doClose = true;
			}
		} else {
			// With no closeCallback nothing happens and the activity stays open.
			if (closeCallback != null) {
				isOverlayVisible = false;
				Manager.getInstance().setNotRunning(
						"overlayActivity");
				D360Log.e("(AbstractActivityForOverlay#showOverlay()) Closing overlay activity. Have nothing to show");
				closeCallback.execute(null, null, isStartOverlay);
				finish();
			}
		}

		// After an exception the activity closes only when closeCallback is set.
		if (doClose && closeCallback != null) {
			closeCallback.execute(null, null, isStartOverlay);
			finish();
		}
	}
}
