/*
 * Fetches an overlay definition from the payload's assetUrl, downloads the image it names, and
 * stores the image with its display settings in the asset queue. execute chains
 * getOverlayDefinition and downloadAndQueueOverlayImage, which pass data through the fields the
 * first one sets. A failure in either step sends an error broadcast to a running overlay activity.
 * parse reads assetUrl from the payload and the blocking flag from the context, and must run
 * before validate and execute.
 */
package de.d360.android.sdk.v2.actions;

import android.content.Intent;
import android.graphics.Color;

import de.d360.android.sdk.v2.D360Events;
import de.d360.android.sdk.v2.net.FileDownloader;
import de.d360.android.sdk.v2.net.RequestUtils;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.db.datasource.AssetQueueDataSource;
import de.d360.android.sdk.v2.storage.db.model.AssetQueueModel;
import de.d360.android.sdk.v2.utils.ApplicationState;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayOverlayAction extends AbstractDisplayAction {

    // overlay asset definition attributes
    protected String assetUrl = null;
    /**
     * Read from the context key "isBlocking"; when true, both the definition request and the image
     * download use a 10000 ms timeout.
     */
    protected boolean isBlockingRequest = false;


    // overlay display definition attributes
    private String clickAction;
    private String clickValue;
    private String closeAction;
    private String closeValue;
    private String imageUrl;
    private boolean useFullscreen;
    private int backgroundColor;
    /**
     * Read with optLong, so a missing value becomes 0.
     */
    private long indirectOpenTime;
    private String scaleMode;

    public DisplayOverlayAction(JSONObject payload, JSONObject context) {
        super(payload, context);
    }

    @Override
    public boolean execute() {
        boolean result;

        // The download step reads imageUrl and the other fields filled by getOverlayDefinition, so
        // it only runs after a definition with an image URL was found.
        result = getOverlayDefinition();
        if (result) {
            result = downloadAndQueueOverlayImage();
        }

        if (!result) {
            terminateDisplayOverlayActivity("Can't display overlay");
        }

        return result;
    }

    private boolean downloadAndQueueOverlayImage() {
        boolean success = false;
        AssetQueueModel assetQueueModel = null;

        FileDownloader fileDownloader = new FileDownloader(imageUrl);

        // Without the blocking flag the downloader keeps its own default timeout.
        if (isBlockingRequest) {
            fileDownloader.setConnectionTimeoutMillis(10000);
        }

        // The image is returned and stored as a string; null means the download failed and nothing
        // is queued.
        String imageAsString = fileDownloader.download();

        D360Log.i("(DisplayOverlayAction#downloadAndQueueOverlayImage()) " +
                "Overlay image should now be downloaded, saving to queue");
        if (imageAsString != null) {
            D360Log.i(
                    "(DisplayOverlayAction#downloadAndQueueOverlayImage()) " +
                            "imageUrl: " + imageUrl +
                            ", overlayId: " + assetId +
                            ", campaignId: " + campaignId +
                            ", campaignStepId: " + campaignStepId +
                            ", senderId: " + senderId +
                            ", notificationId: " + notificationId +
                            ", fullCampaignStepId: " + fullCampaignStepId +
                            ", announcerNotificationId: " + announcerNotificationId);

            // The downloaded event fires before the queue entry is created, so it is reported even
            // if create then returns null.
            D360Events.getInstance().ovlOverlayDownloaded(imageUrl, assetId,
                    campaignId, campaignStepId, senderId, notificationId, fullCampaignStepId,
                    announcerNotificationId);

            // store overlay parameters and the downloaded image in the asset queue
            assetQueueModel = AssetQueueDataSource.getInstance().create(
                    imageAsString,
                    closeAction,
                    closeValue,
                    clickAction,
                    clickValue,
                    when,
                    indirectOpenTime,
                    assetId,
                    campaignId,
                    campaignStepId,
                    senderId,
                    notificationId,
                    announcerNotificationId,
                    fullCampaignStepId,
                    Boolean.toString(useFullscreen),
                    backgroundColor,
                    scaleMode,
                    null,
                    null
            );
        }

        // assetQueueModel stays null both when the download failed and when create returned
        // nothing; either case takes the failure branch.
        if (assetQueueModel != null) {
            boolean displayNow;
            if (assetQueueModel.getDisplayAt() != null) {
                displayNow = assetQueueModel.getDisplayAt().equalsIgnoreCase("now");
            } else {
                displayNow = false;
            }

            if (D360SdkInternalCore.getApplicationContext() != null) {
                if (Manager.getInstance().isRunning("overlayActivity")) {
                    Intent intent = new Intent();
                    intent.setAction("de.d360.android.sdk.v2.broadcast.D360InstallReceiver");
                    D360SdkInternalCore.getApplicationContext().sendBroadcast(intent);
                    // Makes ActionsGroup.isKeepActivity report true, keeping the running overlay
                    // activity that was just told about the new entry.
                    keepActivity = true;
                }

                // A new app instance starts only for an overlay due "now" while the app is in the
                // background.
                if (!ApplicationState.getInstance().isApplicationInForeground() && displayNow) {
                    startNewAppInstance();
                }
            }

            success = true;
        } else {
            terminateDisplayOverlayActivity("(OverlayParser#downloadAndQueueOverlayImage()) no asset", "Overlay download failed");
            success = false;
        }

        return success;
    }

    private boolean getOverlayDefinition() {

        JSONObject wrapperJSON = null;
        JSONObject dataJSON = null;

        if (assetUrl != null) {
            // The request URL is assetUrl followed by a slash and the Base64 device info.
            String requestUrl = assetUrl + "/" + D360String.getBase64DeviceInfo();
            String overlayJSONString = RequestUtils.request(requestUrl, "GET", null, isBlockingRequest ? 10000 : 0);
            if (overlayJSONString != null) {
                try {
                    // An unparsable response logs and broadcasts the error but leaves wrapperJSON
                    // null, so the method falls through to return false.
                    wrapperJSON = new JSONObject(overlayJSONString);
                } catch (JSONException e) {
                    this.terminateDisplayOverlayActivity("(DisplayOverlayAction#getOverlayDefinition()) JSON Exception: " + e.getMessage(), "Received overlay JSON object invalid");
                }

                if (wrapperJSON != null) {
                    // The overlay settings live under the response's "data" object; when it is
                    // absent nothing is read.
                    dataJSON = wrapperJSON.optJSONObject("data");
                } else {
                    dataJSON = null;
                }
            } else {
                dataJSON = null;
            }
        }

        // dataJSON is null when assetUrl is null, the request returned nothing, the JSON was
        // invalid or "data" was absent, and all of these return false.
        if (dataJSON != null) {
            imageUrl = dataJSON.optString("dedicatedImage", null);
            // Click and close settings come from the optional "events" object; sub-objects absent
            // there leave those fields unchanged.
            handleEvents(dataJSON.optJSONObject("events"));

            indirectOpenTime = dataJSON.optLong("indirectOpenTime");
            useFullscreen = dataJSON.optBoolean("fullScreen", false);

            try {
                // Any value Color.parseColor rejects falls back to white; both exception types it
                // can throw are caught.
                backgroundColor = Color.parseColor(dataJSON.optString("backgroundColor"));
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException iae) {
                D360Log.i("(DisplayOverlayAction#getOverlayDefinition()) " +
                        "cannot parse background color value - fallback to white");
                backgroundColor = Color.WHITE;
            }

            scaleMode = dataJSON.optString("scaleMode", "centeredFitIn");

            // The definition counts as usable only with a "dedicatedImage" URL, although the other
            // fields are already set when it returns false.
            if (imageUrl != null) return true;
        }

        return false;
    }

    private void handleEvents(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject clickObject = jsonObject.optJSONObject("click");
            if (clickObject != null) {
                clickAction = clickObject.optString("action", null);
                clickValue = clickObject.optString("value", null);
            }

            JSONObject closeObject = jsonObject.optJSONObject("close");
            if (closeObject != null) {
                closeAction = closeObject.optString("action", null);
                closeValue = closeObject.optString("value", null);
            }
        }
    }

    /**
     * Logs the termination reason and notifies a running overlay activity about the error.
     *
     * @param terminationReason reason which will be logged before termination
     * @param errEventOverlayId currently unused
     */
    private void terminateDisplayOverlayActivity(String terminationReason, String errEventOverlayId) {
        terminateDisplayOverlayActivity(terminationReason);
    }

    /**
     * Logs the reason as an error and, only when an overlay activity is running, sends the same
     * broadcast action used after queuing, with the extra "action" set to "overlay:error".
     */
    private void terminateDisplayOverlayActivity(String terminationReason) {
        D360Log.e(terminationReason);

        // notify a running OverlayActivity about the error
        if (D360SdkInternalCore.getApplicationContext() != null) {
            if (Manager.getInstance().isRunning("overlayActivity")) {
                Intent intent = new Intent();
                intent.setAction("de.d360.android.sdk.v2.broadcast.D360InstallReceiver");
                intent.putExtra("action", "overlay:error");
                D360SdkInternalCore.getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    @Override
    public boolean parse() {
        boolean parsed = super.parse();

        if (parsed && payload != null) {
            assetUrl = payload.optString("assetUrl", null);
        }

        // getting additional parameters
        if (context != null) {
            // Read from the context whether or not the base parse succeeded; a missing key gives
            // false.
            isBlockingRequest = context.optBoolean("isBlocking");
        }

        return parsed;
    }

    @Override
    public boolean validate() {
        boolean valid = true;

        if (assetUrl == null) { valid = false;}

        return valid;
    }
}
