/*
 * Shows one queued overlay image in a short-lived activity and then runs the SDK's general overlay
 * callback. onCreate lets a single instance through using the Manager flag overlayActivity.
 * checkOverlayActivityDispatchMethod then picks a path from the start intent's performAction extra
 * or, when there is no intent, from the saved launch extras and the asset queues. Records are read
 * by queue name (now, nextStart, triggerFromNotification) and unpacked into the inherited display
 * fields. dispatchOverlay then either posts showOverlay to the UI thread or calls
 * terminateActivity. A broadcast receiver, registered only between onResume and onPause, feeds
 * overlay request results back into the same dispatch.
 */
package de.d360.android.sdk.v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import de.d360.android.sdk.v2.R;
import de.d360.android.sdk.v2.interfaces.D360OverlayCallbackInterface;
import de.d360.android.sdk.v2.net.D360RequestService;
import de.d360.android.sdk.v2.sdk.thread.Manager;
import de.d360.android.sdk.v2.storage.db.datasource.AssetQueueDataSource;
import de.d360.android.sdk.v2.storage.db.model.AssetQueueModel;
import de.d360.android.sdk.v2.utils.ApplicationState;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

/**
 * This is a display activity, which hold overlay and after closing it executes callback.
 */
public class D360DisplayOverlayActivity extends AbstractActivityForOverlay {

    /* START dispatch method */
    /**
     * Execute to display first start
     */
    public final static String START_TYPE_FIRST_START = "firstStart";
    /**
     * Dispatch even when overlay was downloaded successfully
     */
    public final static String START_TYPE_DOWNLOADED_OVERLAY = "displayDownloadedOverlay";
    /* START broadcasts information */
    /**
     * Broadcast name.
     */
    public final static String BROADCAST_ACTION = "de.d360.android.sdk.v2.broadcast.D360InstallReceiver";
    /**
     * Extra key holding the image path. An empty value executes the overlay callback.
     */
    public final static String BR_PATH = "imagePath";
    /**
     * This is name of action.
     */
    public final static String BR_ACTION = "action";
    /**
     * When value is assigned to BR_ACTION, overlay should display.
     */
    public final static String BR_ACTION_SHOW = "overlay:show";
    /**
     * When value is assigned to BR_ACTION, overlay can't be displayed.
     */
    public final static String BR_ACTION_ERROR = "overlay:error";
    /* END of broadcast information */
    /**
     * Handle information about correctness of first start operation.
     */
    protected boolean isFirstStart = false;
    /**
     * Check is overlay was downloaded successfully.
     */
    protected boolean hasOverlayDownloaded = false;
    /**
     * Check is overlay queued to download.
     */
    protected boolean hasOverlayQueuedToDownload = false;
    /**
     * Progress bar.
     */
    ProgressBar progressBar = null;
    /**
     * Receives results of the overlay request.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        private String receiveMethodName = "(D360DisplayOverlayActivity.BroadcastReceiver#onReceive()) ";

        // progressBar is only assigned in onCreate's first-instance branch, so it stays null in an
        // instance that was turned away; the receiver is still registered in onResume for such an
        // instance.
        private void updateProgressBar(int progress) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onReceive(Context context, Intent request) {

            D360Log.i(receiveMethodName + "Broadcast Receiver for D360DisplayActivity dispatched");

            Bundle parameters = null;

            if (request != null) {
                D360Log.i(receiveMethodName + "Got intent!");
                parameters = request.getExtras();
            }

            /* Process parameters */
            String restoredParameter = null;
            String restoredAction = null;
            if (parameters != null) {
                // Keys are matched case-insensitively, and a Bundle gives no key order, so the
                // action and the path are collected over the whole loop and only combined after
                // it.
                for (String key : parameters.keySet()) {
                    Object value = parameters.get(key);
                    // String.valueOf turns a null extra into the text "null", so every value is
                    // compared as a string.
                    String valueString = String.valueOf(value);
                    D360Log.i(receiveMethodName + "Intent extra: " + key + " => " + valueString);

                    if (key.equalsIgnoreCase(BR_ACTION)) {
                        if (valueString.equalsIgnoreCase(BR_ACTION_SHOW)) {
                            restoredAction = "show";
                        }
                        // On error the general callback runs here with the inherited
                        // isStartOverlay flag, but the loop and the dispatch after it still go on.
                        if (valueString.equalsIgnoreCase(BR_ACTION_ERROR)) {
                            restoredAction = "error";
                            D360Log.e(receiveMethodName + "Error returned to receiver. Closing activity");
							D360OverlayCallbackInterface callback = D360SdkInternalCore.getGeneralOverlayCallback();
							if (callback != null) {
								D360Log.i(receiveMethodName + "Executing deeplink callback now");
								callback.execute(null, null, isStartOverlay);
							}
                        }
                    }

                    if (key.equalsIgnoreCase(BR_PATH)) {
                        restoredParameter = valueString;
                    }

                    // A path that fails D360String.isNotNullOrEmpty fills the bar and runs the
                    // callback at once, while restoredParameter keeps that value.
                    if (key.equalsIgnoreCase(BR_PATH) && !D360String.isNotNullOrEmpty(valueString)) {
                        /* Terminate activity */
                        updateProgressBar(100);
						D360OverlayCallbackInterface callback = D360SdkInternalCore.getGeneralOverlayCallback();
						if (callback != null) {
							D360Log.i(receiveMethodName + "Executing deeplink callback now");
							callback.execute(null, null, isStartOverlay);
						}
                    }
                }
            } else {
                D360Log.i(receiveMethodName + "No extras in this request");
            }
            /* Show overlay and update screen orientation */
            if (restoredAction != null && restoredParameter != null) {
                if (restoredAction.equalsIgnoreCase("show")) {
                    assetFilename = restoredParameter;
                }
            }

            // These three calls run after every broadcast, whatever the action; dispatchOverlay
            // then decides from isFirstStart, hasOverlayDownloaded and assetLocalCopy whether to
            // show or terminate.
            updateScreenMode();
            dispatchOverlay();
            updateProgressBar(100);
        }
    };

    /**
     * Check if there was image waiting for displaying.
     *
     * @param startIntent Intent parameter for asset-queue.
     */
    protected void checkOverlayActivityDispatchMethod(Intent startIntent) {

        // Starts as true, so any case that finds no dispatch path or asset ends in
        // terminateActivity, including a start intent whose performAction is missing or
        // unrecognised.
        boolean isTerminateNecessary = true;

        if (startIntent != null) {
            Bundle extra = startIntent.getExtras();
            /* Check flags */
            if (extra != null && extra.containsKey("performAction")) {
                String parameter = extra.getString("performAction");

                // Both values are compared case-insensitively; a value matching neither constant
                // leaves the activity set to close.
                if (D360String.isNotNullOrEmpty(parameter) && parameter.equalsIgnoreCase(START_TYPE_FIRST_START)) {
                    String methodName = "(D360DisplayOverlayActivity#checkOverlayActivityDispatchMethod()) ";
                    D360Log.i(methodName + "Dispatch method was FIRST_START");
                    isFirstStart = true;
                    dispatchFirstStartOperations(); /* Override to add more operations */
                    isTerminateNecessary = false;
                }

                if (D360String.isNotNullOrEmpty(parameter) && parameter.equalsIgnoreCase(START_TYPE_DOWNLOADED_OVERLAY)) {
                    String methodName = "(D360DisplayOverlayActivity#checkOverlayActivityDispatchMethod()) ";
                    D360Log.i(methodName + "Dispatch method was DOWNLOADED_OVERLAY");
                    hasOverlayDownloaded = true;
                    dispatchOverlayDownloadedOperations(); /* Override to add more operations */
                    isTerminateNecessary = false;
                }
            }
        } else {
            /* There is no start intent, check saved application extras and queued assets */
            if (D360SdkInternalCore.getApplicationExtras() != null) {
                Bundle savedExtras = D360SdkInternalCore.getApplicationExtras();

                // Only a pushNotification launch type reads the triggerFromNotification queue
                // here, and a record found is shown right away through
                // dispatchOverlayFromNotificationOperations.
                if (savedExtras.containsKey("LAUNCH_TYPE")) {
                    String launchType = savedExtras.getString("LAUNCH_TYPE");

                    if (launchType.equalsIgnoreCase("pushNotification")) {
                        assetLocalCopy = AssetQueueDataSource.getInstance().getLastRecord(
                                "triggerFromNotification");
                    }

                    if (assetLocalCopy != null) {
                        dispatchOverlayFromNotificationOperations();
                        AssetQueueDataSource.getInstance().deleteAll("triggerFromNotification");
                        isTerminateNecessary = false;
                    }
                }
            }

            // A triggerFromNotification record found here is removed from its queue and keeps
            // the activity open; the nextStart queue is only emptied when its record is used.
            if (isTerminateNecessary && assetLocalCopy == null) {
                assetLocalCopy = AssetQueueDataSource.getInstance().getLastRecord(
                        "triggerFromNotification");
                if (assetLocalCopy != null) {
                    unpackAssetData(assetLocalCopy);
                    // Setting this flag keeps onCreate's final check from terminating the activity
                    // and lets dispatchOverlay show the record later.
                    hasOverlayDownloaded = true;
                    AssetQueueDataSource.getInstance().deleteAll("triggerFromNotification");
                }

                if (assetLocalCopy == null) {
                   assetLocalCopy = AssetQueueDataSource.getInstance().getLastRecord(
                           "nextStart");
                   if (assetLocalCopy != null) {
                       AssetQueueDataSource.getInstance().deleteAll("nextStart");
                   }
                }

                if (assetLocalCopy != null) {
                    // Unpacking only loads the display fields and screen mode; nothing in this
                    // method calls dispatchOverlay.
                    unpackAssetData(assetLocalCopy);
                    isTerminateNecessary = false;
                }
            }
        }

        if (isTerminateNecessary) {
            /* Close activity */
            terminateActivity();
        }
    }

    /**
     * Dispatch pattern for displaying first start overlay.
     */
    protected void dispatchFirstStartOperations() {

        // Without an application context the request service can't be started, so the activity
        // closes and the callback runs at once.
        if (D360SdkInternalCore.getApplicationContext() != null) {
            String methodName = "(D360DisplayOverlayActivity#dispatchFirstStartOperations()) ";
            D360Log.i(methodName + "Starting D360RequestService");
            Intent startService = new Intent(D360SdkInternalCore.getApplicationContext(), D360RequestService.class);
            // The service is asked to start the overlay request; the receiver registered in
            // onResume listens for replies on BROADCAST_ACTION.
            startService.putExtra(BR_ACTION, "overlay:start");
            startService(startService);
        } else {
            terminateActivity();
        }
    }

    /**
     * Method for dispatching overlay.
     */
    protected void dispatchOverlay() {

        // Defaults to closing; only a loaded asset or a downloaded overlay keeps the activity
        // open.
        boolean closeActivity = true;

        /* Make easy instance */
        activityInstance = this;

        // On first start the newest record of the now queue replaces any asset set before. After
        // it is unpacked the whole now queue is cleared, so a later run won't read it again.
        if (isFirstStart) {
            assetLocalCopy = AssetQueueDataSource.getInstance().getLastRecord("now");
        }
        if (assetLocalCopy != null) {
            unpackAssetData(assetLocalCopy);
            AssetQueueDataSource.getInstance().deleteAll("now");
            closeActivity = false;
        }

        /* When overlay is downloaded, show it */
        if (hasOverlayDownloaded) { closeActivity = false; }

        if (!closeActivity) {
            String methodName = "(D360DisplayOverlayActivity#dispatchOverlay()) ";
            D360Log.d(methodName + "Dispatching overlay");
            // runOnUiThread runs the Runnable at once when already on the UI thread, as it is when
            // called from the receiver's onReceive, and posts it otherwise.
            closeCallback = D360SdkInternalCore.getGeneralOverlayCallback(); /* Set callback for closing overlay */
            runOnUiThread(new DisplayOverlayNow()); /* Execute now */
        } else {
            terminateActivity();
        }
    }

    /**
     * Dispatch overlay after it was downloaded from network.
     */
    protected void dispatchOverlayDownloadedOperations() {

        boolean closeActivity = true;

        activityInstance = this;

        // Queue priority here is nextStart, then now, then triggerFromNotification. nextStart and
        // now are cleared whatever is found, and triggerFromNotification only when its record is
        // taken. Example: records in now and triggerFromNotification give the now record, empty
        // now, and leave the notification record queued.
        if (hasOverlayDownloaded) {
            assetLocalCopy = AssetQueueDataSource.getInstance().getLastRecord("nextStart");
            /* Clear next start queue */
            AssetQueueDataSource.getInstance().deleteAll("nextStart");

            if (assetLocalCopy == null) {
                assetLocalCopy = AssetQueueDataSource.getInstance().getLastRecord("now");
            }

            if (assetLocalCopy == null) {
                assetLocalCopy = AssetQueueDataSource.getInstance().getLastRecord("triggerFromNotification");
                if (assetLocalCopy != null) {
                    AssetQueueDataSource.getInstance().deleteAll("triggerFromNotification");
                }
            }
            AssetQueueDataSource.getInstance().deleteAll("now");

            if (assetLocalCopy != null) {
                unpackAssetData(assetLocalCopy);
                closeActivity = false;
                D360Log.i("(D360DisplayOverlayActivity#dispatchOverlayDownloadedOperations()) Dispatch waiting overlay");
            }
        }

        if (closeActivity) {
            D360Log.i("(D360DisplayOverlayActivity#dispatchOverlayDownloadedOperations()) Can't find asset to display. Terminating activity");
            terminateActivity();
        } else {
            // dispatchOverlay unpacks assetLocalCopy again and, with hasOverlayDownloaded set,
            // posts the overlay to the UI thread.
            dispatchOverlay();
        }
    }

    /**
     * Display overlay immediately after opening application from notification.
     */
    protected void dispatchOverlayFromNotificationOperations() {

        boolean closeActivity = true;

        activityInstance = this;

        // assetLocalCopy must already hold the record, because this method reads no queue itself.
        if (assetLocalCopy != null) {
            unpackAssetData(assetLocalCopy);
            D360Log.i("(D360DisplayOverlayActivity#dispatchOverlayFromNotificationOperations()) " +
                    "Dispatch waiting overlay");
            closeActivity = false;
            AssetQueueDataSource.getInstance().deleteAll("triggerFromNotification");
        }

        if (closeActivity) {
            D360Log.i("(D360DisplayOverlayActivity#dispatchOverlayFromNotificationOperations()) " +
                    "Can't find asset to display. Terminating activity");
            terminateActivity();
        } else {
            // isFirstStart is false on this path, so dispatchOverlay keeps assetLocalCopy instead
            // of reading the now queue.
            dispatchOverlay();
        }
    }

    /* LIFECYCLE */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        boolean terminateStartUp = true;

        // The Manager flag overlayActivity admits one instance at a time, and terminateActivity is
        // where it is cleared again.
        if (!Manager.getInstance().isRunning("overlayActivity")) {
            Manager.getInstance().setRunning("overlayActivity");
            terminateStartUp = false;

            D360Log.i("(D360DisplayOverlayActivity#onCreate()) Start Activity");

            /* Lock window rotation */
            lockWindowOrientation();

            /* Hide title bar */
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // requestWindowFeature above must run before setContentView; Android throws if a
            // window feature is requested after content was added.
            setContentView(R.layout.overlay_activity);
            progressBar = (ProgressBar) findViewById(R.id.d360ProgressBar);

            // finish() here doesn't return from onCreate, so the dispatch check below still runs.
            if (D360SdkInternalCore.getGeneralOverlayCallback() == null) {
                D360Log.e("(D360DisplayOverlayActivity#onCreate()) There is missing OVERLAY CALLBACK");
                progressBar.setProgress(100);
                finish();
            }

            /* Check dispatch method */
            checkOverlayActivityDispatchMethod(this.getIntent());
            if (D360SdkInternalCore.getApplicationExtras() != null) {
                D360Log.i("(D360DisplayOverlayActivity#onCreate()) Extras: " + D360SdkInternalCore.getApplicationExtras().toString());
            }

            // If checkOverlayActivityDispatchMethod already called terminateActivity, the flag is
            // cleared and isRunning returns false, so the activity isn't terminated a second time
            // here.
            if (!isFirstStart && !hasOverlayDownloaded && !hasOverlayQueuedToDownload
                    && Manager.getInstance().isRunning("overlayActivity")) {
                terminateStartUp = true;
            }
        } else {
            D360Log.d("(D360DisplayOverlayActivity#onCreate()) Activity already running, terminating current instance!");
        }

        // Also reached when another instance already holds the flag, so the new instance is
        // finished at once.
        if (terminateStartUp) {
            terminateActivity();
        }
    }

    @Override
    protected void onPause() {

        D360Log.i("(D360DisplayOverlayActivity#onPause()) Un-registering receiver");

        // unregisterReceiver throws when the receiver isn't registered, for example when it was
        // already removed; that exception is ignored.
        if (receiver != null) {
            try {
                this.unregisterReceiver(receiver);
            } catch (Exception ignored) { }
        }

        // Every pause runs closeActions(null), but onFocusLost only runs while an overlay is
        // visible.
        if (isOverlayVisible) {
            onFocusLost();
        }

        closeActions(null);

        super.onPause();
    }

    @Override
    protected void onResume() {

        /* Register receiver for overlay broadcasts */
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        /* Create listener */
        D360Log.i("(D360DisplayOverlayActivity#onResume()) Registering receiver with intent-filter");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // don't reach it; earlier releases take no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // When the activity stops while airplane mode is on, it is closed and the callback runs.
        if (ApplicationState.getInstance().isAirplaneModeOn()) {
            terminateActivity();
        }
    }

    /**
     * Close activity after finishing overlay operations.
     */
    protected void terminateActivity() {

        D360Log.i("(D360DisplayOverlayActivity#terminateActivity()) Terminating activity now");

        // finish() only schedules the close, so the flag is cleared and the callback runs in this
        // same call, with isFirstStart as its third argument.
        finish();
        Manager.getInstance().setNotRunning("overlayActivity");

        if (D360SdkInternalCore.getGeneralOverlayCallback() != null) {
            D360SdkInternalCore.getGeneralOverlayCallback().execute(null, null, isFirstStart);
        }
    }

    /**
     * To make many operations, override this method and use it to dispatch overlay from data saved inside asset model.
     *
     * @param assetRecord Asset model from database.
     */
    protected void unpackAssetData(AssetQueueModel assetRecord) {

        overlayImagePath = assetRecord.getFilePath();
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // text gives false.
        useFullscreen = Boolean.parseBoolean(assetRecord.getFullscreen());
        backgroundColor = assetRecord.getBackgroundColor();
        scaleMode = assetRecord.getScaleMode();

        // Applying the screen mode here makes the window fullscreen before the overlay is shown.
        updateScreenMode();
    }

    /**
     * Change screen mode on fullscreen.
     */
    protected void updateScreenMode() {
        // Flags are only ever added, so a record without fullscreen doesn't undo a fullscreen mode
        // set by an earlier record.
        if (useFullscreen) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            // Below API 19 only the navigation bar is hidden; from API 19 sticky immersive mode
            // hides the bars again after the user swipes them in.
            if (Build.VERSION.SDK_INT >= 14) { /* Hide system UI, sticky immersive mode from API 19 */
                getWindow().getDecorView().setSystemUiVisibility(
                        (Build.VERSION.SDK_INT >= 19) ?
                                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                                : (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                );
            }
        }
    }

    /**
     * Shows the overlay; dispatchOverlay posts it to the UI thread.
     */
    class DisplayOverlayNow implements Runnable {
        @Override
        public void run() {
            showOverlay();
        }
    }
}
