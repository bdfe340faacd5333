/*
 * Models one banner campaign: a set of steps keyed by id, the id of the step to start from,
 * display flags, and an execution state that records what has happened so far. Callers report
 * lifecycle events through notifyEvent, which routes each event to a handler. The handler informs
 * the optional listener, marks the execution state, and forwards an event name with that state to
 * the events service when one is set. As an Observable, the banner notifies observers only when
 * its opened state really changes or when it is marked broken by error; the banner activity reacts
 * to this by finishing.
 */
package de.d360.android.sdk.v2.banner;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.d360.android.sdk.v2.D360Events;
import de.d360.android.sdk.v2.banner.campaign.ExecutionContext;
import de.d360.android.sdk.v2.banner.campaign.ExecutionState;
import de.d360.android.sdk.v2.banner.listener.BannerListener;
import de.d360.android.sdk.v2.banner.step.AbstractStep;
import de.d360.android.sdk.v2.utils.D360Log;

import java.util.HashMap;
import java.util.Observable;

public class Banner extends Observable {

    /** What happened to a banner, reported through notifyEvent. */
    public enum Event { CLOSED, OPENED, CLICKED, DOWNLOADED, ERROR, LEFT_APPLICATION }

    private String mFirstStepId;
    /**
     * Steps keyed by their id; adding a step whose id is already present replaces the earlier
     * step.
     */
    private HashMap<String, AbstractStep> mSteps = new HashMap<String, AbstractStep>();
    /**
     * Number of distinct step ids, kept in line with the map by addStep and removeStep so that
     * hasSteps can answer from it.
     */
    private int mStepCount = 0;

    /// Handling the listener.
    private BannerListener mBannerListener = null;

    // Banner display properties
    private ImageView mCloseButton = null;
    private boolean mHasCloseButton = false;
    /**
     * Flags set by the event handlers; the same object is sent along with every event passed to
     * the events service.
     */
    private ExecutionState mExecutionState = new ExecutionState();
    private D360Events mEventsService = null;
    private boolean mIsOpened = false;
    private boolean mIsFullScreen = false;

    // This should be set whenever we cannot recover from an error and therefore
    // the layout should be destroyed or inform the user about the problem
    private boolean mBrokenByError = false;

    /// Set once the banner has been opened; a close is only reported
    /// for a banner that was opened before
    private Boolean mWasOpened = false;

    /**
     * Links the step back to this banner, then stores it by id. put returns the previous mapping,
     * so the count grows only for a new id: adding two steps that both have id "a" leaves the
     * count at 1.
     */
    public void addStep(AbstractStep step) {
        step.setBanner(this);
        if (null == mSteps.put(step.getId(), step)) {
            mStepCount++;
        }
    }

    public BannerListener getBannerListener() {
        return mBannerListener;
    }

    public ImageView getCloseButton() {
        return mCloseButton;
    }

    /**
     * Looks up a drawable named btn_close in the host app's package. getIdentifier returns 0 when
     * no such resource exists, and in that case no view is built and the method returns null, so
     * callers must handle a missing button.
     */
    public ImageView getDefaultCloseButton(ExecutionContext context) {
        ImageView replacementCloseButton = null;

        Drawable replacementCloseButtonDrawable = null;
        Resources drawableResources = context.getContextActivity().getResources();

        if (null != drawableResources) {
            int btnCloseResourceId = drawableResources.getIdentifier(
                    "btn_close", "drawable", context.getContextActivity().getPackageName());

            if (0 != btnCloseResourceId) {
                replacementCloseButtonDrawable = drawableResources.getDrawable(btnCloseResourceId);
            }
        }

        // Handling automatically the size of the button

        DisplayMetrics metrics = new DisplayMetrics();

        context.getContextActivity().getWindowManager().
                getDefaultDisplay().getMetrics(metrics);

        // Caps the button at 50 density-independent pixels, for example 100 px at density 2.0 or
        // 75 px at density 1.5.
        float scale = metrics.density;

        int width = (int) (50 * scale);
        int height = (int) (50 * scale);

        if (null != replacementCloseButtonDrawable) {

            // Here we create the imageView matching the banners device density
            replacementCloseButton = new ImageView(
                    context.getContextActivity());

            // Without adjustViewBounds the max width and height below have no effect on the
            // ImageView.
            replacementCloseButton.setAdjustViewBounds(true);
            replacementCloseButton.setMaxWidth(width);
            replacementCloseButton.setMaxHeight(height);

            replacementCloseButton.
                    setImageDrawable(replacementCloseButtonDrawable);

            replacementCloseButton.bringToFront();
            replacementCloseButton.setClickable(true);

            D360Log.i("(AbstractActivityForOverlay#createCloseButton()) Close button created");
        }

        return replacementCloseButton;
    }

    public D360Events getEventsService() {
        return mEventsService;
    }

    public ExecutionState getExecutionState() {
        return mExecutionState;
    }

    /**
     * Yields null when no first step id was set or when no step is stored under that id.
     */
    public AbstractStep getFirstStep() {
        return getStep(getFirstStepId());
    }

    public String getFirstStepId() {
        return mFirstStepId;
    }

    public AbstractStep getStep(String stepId) {
        if (mSteps.containsKey(stepId)) {
            return mSteps.get(stepId);
        }
        return null;
    }

    public boolean hasCloseButton() {
        return mHasCloseButton;
    }

    public boolean hasSteps() {
        return mStepCount > 0;
    }

    public boolean isBrokenByError() {
        return mBrokenByError;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    /**
     * Single entry point for banner events; each case delegates to the matching private handler
     * below.
     */
    public void notifyEvent(Event event) {
        switch (event) {
            case CLOSED:
                handleBannerClosedEvent();
                break;
            case OPENED:
                handleBannerOpenedEvent();
                break;
            case CLICKED:
                handleBannerClickedEvent();
                break;
            case DOWNLOADED:
                handleBannerDownloadedEvent();
                break;
            case ERROR:
                handleBannerErrorEvent();
                break;
            case LEFT_APPLICATION:
                handleBannerLeftApplicationEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Decrements only for an id that is actually stored, so the count never falls out of step with
     * the map.
     */
    public void removeStep(String stepId) {
        if (mSteps.containsKey(stepId)) {
            mSteps.remove(stepId);
            mStepCount--;
        }
    }

    public void setBannerListener(BannerListener bannerListener) {
        mBannerListener = bannerListener;
    }

    /**
     * Observers hear only about the switch to broken; clearing the flag is silent.
     */
    public void setBrokenByError(boolean brokenByError) {

        mBrokenByError = brokenByError;

        if (mBrokenByError) {
            setChanged();
            notifyObservers();
        }
    }

    public void setCloseButton(ImageView closeButton) {
        this.mCloseButton = closeButton;
    }

    /**
     * Expects the view to already carry RelativeLayout params; if it has no params nothing
     * changes, and params of another type make the cast throw ClassCastException.
     */
    public void setCloseButtonUpperRightPositionParams(ImageView view) {

        if (null != view) {

            RelativeLayout.LayoutParams relativeLayoutParams =
                    (RelativeLayout.LayoutParams) view.getLayoutParams();

            if (null != relativeLayoutParams) {

                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                view.setLayoutParams(relativeLayoutParams);
            }
        }

    }

    public void setEventsService(D360Events eventsService) {
        this.mEventsService = eventsService;
    }

    public void setFirstStepId(String firstStepId) {
        this.mFirstStepId = firstStepId;
    }

    public void setHasCloseButton(boolean hasCloseButton) {
        this.mHasCloseButton = hasCloseButton;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        this.mIsFullScreen = isFullScreen;
    }

    // This method is used to notify a change in the objects
    public void setIsOpened(boolean isOpened) {

        // Only a change of the opened state is reported to the observers
        boolean hasChanged = (isOpened != mIsOpened);

        mIsOpened = isOpened;

        // mWasOpened is never cleared here, so after one opening every later CLOSED can still be
        // reported.
        if (mIsOpened) {
            mWasOpened = true;
        }

        // Setting the value it already holds, such as false when already closed, notifies nobody.
        if (hasChanged) {

            D360Log.i("D360Banner: " +
                    "Notifying observers about change in Banner objects");

            setChanged();
            notifyObservers();
        }

    }

    /**
     * Listener first, then state, then the event, so the state sent already has the click marked.
     */
    private void handleBannerClickedEvent() {

        if (null != getBannerListener()) {
            getBannerListener().onBannerClicked();
        }

        mExecutionState.setBannerClicked(true);

        sendEvent("bnr_BannerClicked");
    }

    /**
     * Clears the opened state first, which notifies observers. The close is then reported only if
     * the banner is not broken by error and was opened at some point, so a banner that failed or
     * never opened sends no close event.
     */
    private void handleBannerClosedEvent() {

        if (isOpened()) {
            setIsOpened(false);
        }

        if (!isBrokenByError()) {
            if (mWasOpened) {
                if (null != getBannerListener()) {
                    getBannerListener().onBannerClosed();
                }

                mExecutionState.setBannerClosed(true);

                sendEvent("bnr_BannerClosed");
            }

        }
    }

    private void handleBannerDownloadedEvent() {
        if (null != getBannerListener()) {
            getBannerListener().onBannerDownloaded();
        }

        mExecutionState.setBannerLoaded(true);

        sendEvent("bnr_BannerDownloaded");
    }

    /**
     * The error code passed to the listener is fixed at 0. setBrokenByError notifies observers,
     * which may finish the hosting activity, before the execution state is marked and the event is
     * sent.
     */
    private void handleBannerErrorEvent() {
        if (null != getBannerListener()) {
            getBannerListener().onBannerError(0);
        }

        setBrokenByError(true);
        mExecutionState.setBannerFailedToLoad(true);

        sendEvent("bnr_BannerError");
    }

    private void handleBannerLeftApplicationEvent() {

        if (null != getBannerListener()) {
            getBannerListener().onBannerLeftApplication();
        }

        mExecutionState.setBannerLeftApplication(true);

        sendEvent("bnr_BannerClickedOut");
    }

    /**
     * Guarded by isOpened, so a repeated OPENED is ignored. setIsOpened(true) also sets
     * mWasOpened, which later allows the close to be reported.
     */
    private void handleBannerOpenedEvent() {

        if (!isOpened()) {
            setIsOpened(true);

            if (null != getBannerListener()) {
                getBannerListener().onBannerOpened();
            }

            mExecutionState.setBannerOpened(true);

            sendEvent("bnr_BannerOpened");
        }

    }

    /**
     * When no events service is set the event is dropped, while the listener and state updates
     * made by the caller still stand.
     */
    private void sendEvent(String event) {
        if (null != getEventsService()) {
            getEventsService().bnrEvent(event, mExecutionState);
        }
    }
}
