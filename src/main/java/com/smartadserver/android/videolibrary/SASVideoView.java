/*
 * Plays a content video in a native VideoView and runs ads through an HTML player page loaded in a
 * WebView stacked above it, with a centered ProgressBar between them. It implements
 * MediaController.MediaPlayerControl by forwarding to the VideoView. start() loads the page when
 * needed and sets a target state. Once the page has finished loading and the content is prepared,
 * sendStartToController registers the bridge object and sends PLUGIN_MEDIA_BEGIN to the page's
 * JavaScript. The page calls back through JavascriptBridge to load ads, pause or resume content,
 * and report ad breaks and errors, which reach the app's listeners. Content completion goes to the
 * app's listener at once, or after the postroll break ends.
 */
package com.smartadserver.android.videolibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.smartadserver.android.videolibrary.error.SASAdBreakError;
import com.smartadserver.android.videolibrary.error.SASAdError;
import com.smartadserver.android.videolibrary.error.SASAdPlayerError;
import com.smartadserver.android.videolibrary.error.SASVASTAdError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Main class for the video player.
 */
public class SASVideoView extends RelativeLayout implements MediaController.MediaPlayerControl {

    // static constants
	private static final String TAG = "SASADPLAYERBRIGE";

    /**
     * Player host for debug mode and for normal mode, chosen by SASVideoUtil.debugModeEnabled when
     * the property below is not set.
     */
    private static final String DEV_BASE_URL = "https://dev-player.example";
    private static final String PROD_BASE_URL = "https://player-cdn.example";

    /**
     * Global name under which the bridge object is visible to the page's JavaScript; it is also
     * passed to sas_adplayer.registerPlayer.
     */
    private static final String JS_BRIDGE_NAME = "sasNativePlayer";

    // The system property "sas.video.server" (e.g. http://127.0.0.1:8080/video) replaces the player host.
    private static String CURRENT_BASE_URL = System.getProperty("sas.video.server", SASVideoUtil.debugModeEnabled ?DEV_BASE_URL :PROD_BASE_URL);
    /**
     * Computed once when the class loads, so later changes to the property or the debug flag have
     * no effect; page callbacks match URLs against it by prefix because loads add a query string.
     */
    static final String HTML_PLAYER_URL = CURRENT_BASE_URL  + "/diff/templates/js/mobile/video/player/1.1/android.html";
    
	/**
	 * Static, so it applies to every instance; when true, sendStartToController uses
	 * SASPlayerAdConfig.TEST_MODE_PLAYER_AD_CONFIG instead of the current ad config.
	 */
	private static boolean sIsAdTestModeEnabled = false;

    //states
    private static final int STATE_INIT = 0;
    /**
     * Bit flags OR-ed into mCurrentViewState; content may start only when it equals exactly 0x01 |
     * 0x02 = 3.
     */
    private static final int STATE_HTML_PLAYER_READY = 0x01;
    private static final int STATE_CONTENT_VIDEO_PREPARED = 0x02;
    /**
     * Used only as a value of mTargetViewState, never OR-ed into mCurrentViewState.
     */
    private static final int STATE_STARTED = 0x04;

    // Ad player readiness
    private static final int AD_PLAYER_NOT_READY = -1;
    /**
     * Set when the player page fails to load, which makes the start fallback skip its own error
     * because onReceivedError already reported one.
     */
    private static final int AD_PLAYER_UNREACHABLE = 0;
    /**
     * Reached only through the bridge's setAdPlayerReady(true); executeJS drops every script
     * unless this state is current.
     */
    private static final int AD_PLAYER_READY = 2;

    // attributes
    private VideoView mInternalVideoView;
    /**
     * Hosts the HTML ad player; the bridge is attached in initJsBridge and scripts go in through
     * executeJS.
     */
    WebView mInternalWebView;
    MediaController mMediaController;

   	/**
   	 * Shown by start() while ad setup is pending, and hidden on fallback, on resumeMainPlayer, or
   	 * in onPrepared when ads are off.
   	 */
   	ProgressBar mProgressBar;

    /**
     * App listeners; init installs its own listeners on the VideoView, which decide when to
     * forward to these.
     */
    MediaPlayer.OnCompletionListener mDelegateOnCompletionListener;
    MediaPlayer.OnPreparedListener mDelegateOnPreparedListener;
    /**
     * Kept in a field so the loading timeout can call its onPageFinished directly.
     */
    WebViewClient mWebViewClient;
    private Object mJsBridge;

    private OnAdErrorListener mOnAdErrorListener;
    private OnAdEventListener mOnAdEventListener;
    OnAdOpenedListener mOnAdOpenedListener;

    /**
     * Holds the OR of the readiness flags; initHTML5Player resets it to STATE_INIT.
     */
    int mCurrentViewState;
    /**
     * Only ever STATE_INIT or STATE_STARTED; a pending STATE_STARTED makes sendStartToController
     * run as soon as both readiness flags are set.
     */
    private int mTargetViewState;

    SASPlayerDisplayConfig mPlayerDisplayConfig;
    boolean mDisplayProgressBar;

    /**
     * Set by sendStartToController and cleared by setVideoURI; while false and ads are enabled,
     * start() runs ad setup instead of playing content.
     */
    private boolean mCallToJSControllerDone;
    boolean mAdsEnabled;
    SASPlayerAdConfig mCurrentPlayerAdConfig;
    /**
     * True between loadInStreamAd and resumeMainPlayer; while set, start() does not start the
     * content video.
     */
    boolean mAdSequencePlaying;
    /**
     * Set when the page reports a postroll break error and cleared by setVideoURI; onCompletion
     * checks it when deciding whether to notify the app at once.
     */
    boolean mPostrollCallFailed;

    /**
     * True at creation, after re-enabling ads, after a new display config and after a network id
     * change; start() reloads the page only while it is set.
     */
    private boolean mIsHTMLPlayerNeedsReload;
    /**
     * Number of player page loads not yet finished; only the finish that brings it to zero marks
     * the page ready.
     */
    int mHTMLPlayerReloadPendingCount;

    /**
     * MediaPlayer handed to the app's completion listener when a postroll ends later; onPrepared
     * sets it back to null.
     */
    MediaPlayer mCompletedMediaPlayer;

    FullscreenModeHandler mFullscreenModeHandler;
    
    int mAdPlayerState;
    /**
     * Page loading timeout in seconds; -1 by default, and any value not above zero schedules no
     * timeout.
     */
    private double mAdPlayerLoadingTimeout;
    private Timer mTimeoutTimer;

    /**
     * Time of the last page load request, used only for durations in log messages.
     */
    long startTime;
    TimerTask mTimeoutTask;

    /******************************************************************************
     *													Constructors
     ******************************************************************************/


    /**
     * Constructor used when inflating from XML, with a default display config.
     * @param context
     * @param attrs
     */
    public SASVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both XML constructors use a default display config; every constructor ends in init,
        // which builds the child views.
        init(new SASPlayerDisplayConfig());
    }

    /**
     * Constructor used when inflating from XML, with a default display config.
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SASVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(new SASPlayerDisplayConfig());
    }


    /**
     * Constructor with a custom display config.
     * @param context
     * @param playerDisplayConfig
     */
    public SASVideoView(Context context, SASPlayerDisplayConfig playerDisplayConfig) {
        super(context);

        // Runs all view setup; the display config given here is later sent to the page through
        // getPlayerDisplayConfig.
        init(playerDisplayConfig);
    }

    /**
     * executes Javascript code in the context of WebView displaying the HTML5 Ad Player
     */
    final void executeJS(String js) {
        // Scripts are dropped without notice when the WebView or script is null, ads are disabled,
        // or the page has not reported ready.
        if ((mInternalWebView != null) && (js != null)) {
        	if (mAdsEnabled && mAdPlayerState == AD_PLAYER_READY) {
            	final String script = js;

                SASVideoUtil.Log.d(TAG, "[executeJS]: " + js);
            	// Posted to the view's queue, so the WebView is driven from the UI thread even
            	// when this is called from bridge callbacks, which run on another thread.
            	post(new Runnable() {
            		@Override
            		public void run() {
            			mInternalWebView.loadUrl("javascript:" + script);
            		}
            	});
            }
        }
    }

    /**
     * Does nothing when no event listener is registered.
     */
    final void fireVideoAdEvent(SASAdEvent event) {
        if (mOnAdEventListener != null) {
            mOnAdEventListener.onAdEvent(event);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void init(SASPlayerDisplayConfig playerDisplayConfig) {
        // Defaults: nothing ready, ads on, progress bar shown, page reload pending, no loading
        // timeout.
        mCurrentViewState = STATE_INIT;
        mTargetViewState = STATE_INIT;

        mAdsEnabled = true;
        mDisplayProgressBar=true;
        mAdSequencePlaying = false;
        mPostrollCallFailed=false;

        mPlayerDisplayConfig = playerDisplayConfig;

        mIsHTMLPlayerNeedsReload = true;
        mHTMLPlayerReloadPendingCount =0;

        mCompletedMediaPlayer=null;

        mFullscreenModeHandler =null;

        mAdPlayerState = AD_PLAYER_NOT_READY;
        mAdPlayerLoadingTimeout = -1;

        //create internal video view
        mInternalVideoView = new VideoView(getContext());
        // Runs at the end of the content video, tells the page, then decides whether the app hears
        // of completion now or after a postroll.
        mInternalVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // notify controller of the end
                logMethodCall("send PLUGIN_MEDIA_END to controller");
                // Reaches the page only if the ad player is ready; otherwise executeJS drops it.
                executeJS("var event = {type: 'PLUGIN_MEDIA_END',params: {}};sas_adplayer.getController('native').onSasPluginEvent(event);");

                // Kept so adBreakEnd can pass the same player to the app's listener once a
                // postroll finishes.
                mCompletedMediaPlayer = mp;

                // A postroll counts as requested when a config exists and its postrollFormatId is
                // not -1.
                boolean postrollURLSpecified = (mCurrentPlayerAdConfig!=null && mCurrentPlayerAdConfig.postrollFormatId!=-1);

                // call delegate if:
                // - ads are disabled OR
                // - PLUGIN_MEDIA_END requires no retrieval of a postroll OR
                // - PLUGIN_MEDIA_END call was not successful
                if (!mAdsEnabled || (mAdPlayerState != AD_PLAYER_READY) || !postrollURLSpecified || mPostrollCallFailed) {
                    // Example: ads enabled, player ready, postroll id 12 and no postroll error, so
                    // nothing is called here and adBreakEnd("postroll") calls the listener later;
                    // with ads off, the listener runs right away.
                    if (mDelegateOnCompletionListener != null) {
                        mDelegateOnCompletionListener.onCompletion(mp);
                    }
                }

                // if ad-enabled, PLUGIN_MEDIA_END call will be successful and will retrieve a postroll, delegation will happen on postrollEnd event
            }
        });
        // Marks the content as prepared, which may start the ad sequence if start() is already
        // waiting.
        mInternalVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
               	// A new preparation means the previous completion no longer applies.
               	mCompletedMediaPlayer=null;

                if (!mAdsEnabled) {
                    // hide progress bar immediatly if ad not handled.
                    mProgressBar.setVisibility(View.GONE);
                }
                // OR keeps any page-ready bit; setViewState calls sendStartToController when the
                // target is STARTED and both bits are now set.
                setViewState(mCurrentViewState | STATE_CONTENT_VIDEO_PREPARED);

                SASVideoUtil.Log.d(TAG, "[onPrepared]: ");
                // delegate event to user registered listener
                if (mDelegateOnPreparedListener != null) {
                    // Called after the state update, so ad setup may already be posted when the
                    // app's listener runs.
                    mDelegateOnPreparedListener.onPrepared(mp);
                }
                
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                	@Override
                	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                	}
				});
                
            }
        });
        // The video fills the layout; showHTMLPlayer later changes only its width.
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(mInternalVideoView, layoutParams);

        // add progress bar
        mProgressBar = new ProgressBar(getContext());
        // Hidden until start() needs it during ad setup.
        mProgressBar.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT, 1);
        mProgressBar.setLayoutParams(layoutParams);
        addView(mProgressBar, layoutParams);

        // create internal webview
        // configure Javascript on internal WebView
        mInternalWebView = new WebView(getContext());

        if (SASVideoUtil.debugModeEnabled) {
            // In debug mode the WebView cache is cleared so the player page is fetched again.
            mInternalWebView.clearCache(true);
        }

        WebSettings webSettings = mInternalWebView.getSettings();
        // JavaScript must be on for the page and the bridge to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= 17) {
            // On API 17 and later the page may start media without a user gesture.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        mInternalWebView.setWebChromeClient(new WebChromeClient());

        mWebViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                SASVideoUtil.Log.d(TAG, "[onLoadResource]: " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                SASVideoUtil.Log.d(TAG, "[onPageFinished]: " + (System.currentTimeMillis()-startTime) + "ms " +url);
                super.onPageFinished(view, url);
                // Each finished load of the player page, real or forced by the timeout, lowers the
                // pending count. Example: two start() reloads make it 2; the first finish brings
                // it to 1 and does nothing, the second brings it to 0 and marks the page ready.
                if (url.startsWith(HTML_PLAYER_URL)) {
                    mHTMLPlayerReloadPendingCount--;

                    if (mHTMLPlayerReloadPendingCount==0) {
                        // The page finished first, so the pending timeout must not fire.
                        if (mTimeoutTask!=null) {
                            SASVideoUtil.Log.d(TAG, "cancel timeout task in latest onPageFinished");
                            mTimeoutTask.cancel();
                        }
                        // ready to handle Ad (if exists)
                        setViewState(mCurrentViewState | STATE_HTML_PLAYER_READY);
                    }
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only failures of the player page itself count; failures of other resources are
                // ignored here.
                if (failingUrl.startsWith(HTML_PLAYER_URL)) {
                    // the ad player page could not be loaded
                    mAdPlayerState = AD_PLAYER_UNREACHABLE;
                    fireVideoAdError(new SASAdPlayerError("Ad player url is unreachable"));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation the page attempts is sent to an external ACTION_VIEW intent
                // instead of loading in the WebView.
                Context context =  getContext();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                if ( !(context instanceof Activity) ) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The app is told of the click before the intent is launched.
                if (mOnAdOpenedListener!=null) {
                    mOnAdOpenedListener.onAdOpened(url);
                }

                context.startActivity(intent);

                // Returning true stops the WebView from navigating, so the player page stays
                // loaded.
                return true;
            }

        };

        mInternalWebView.setWebViewClient(mWebViewClient);
        // The WebView starts invisible and the video starts at full width.
        showHTMLPlayer(false);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        // Added last, so the WebView draws above the video and the progress bar.
        addView(mInternalWebView, layoutParams);

        //create bridge and add it to WebView
        initJsBridge();

        // One timer per view runs every loading timeout task on its own thread.
        mTimeoutTimer = new Timer();
    }

    /**
     * Loads the player page, counts the load as pending and arms the optional timeout; it also
     * clears both readiness bits, including the content-prepared bit.
     */
    private void initHTML5Player(boolean alwaysLoad) {
		
		// reset current state
        mCurrentViewState = STATE_INIT;
        
        // add nwid to url
        int networkId = mCurrentPlayerAdConfig==null? -1 : mCurrentPlayerAdConfig.networkId;
        // Example: network id 1234 gives the player URL plus "?nwid=1234"; with no ad config it
        // gives "?nwid=-1".
        String url = HTML_PLAYER_URL + "?nwid=" + networkId;
        // A timestamp makes the URL unique; start() passes false here.
        if (alwaysLoad) {
            url += "&" + System.currentTimeMillis();
        }

        //pending reloading requests counter
        if (mHTMLPlayerReloadPendingCount<0) {
            mHTMLPlayerReloadPendingCount=0;
        }
        mHTMLPlayerReloadPendingCount++;

        // until now, status is not ready
        mAdPlayerState = AD_PLAYER_NOT_READY;

        // A timeout left over from an earlier load must not cut short this one.
        if (mTimeoutTask!=null) {
            SASVideoUtil.Log.d(TAG, "cancel timeout task in initHTML5Player");
            mTimeoutTask.cancel();
        }

    	mInternalWebView.loadUrl(url);

    	startTime = System.currentTimeMillis();
    	
    	// Example: a 2.5 second timeout schedules 2500 ms. When it fires, it posts to the UI
    	// thread, stops loading and fakes a finished page, so the page bit gets set and
    	// sendStartToController falls back to native playback unless the page already reported
    	// ready.
    	if (mAdPlayerLoadingTimeout>0) {
			mTimeoutTask= new TimerTask() {
				  public void run() {
					  SASVideoUtil.Log.d(TAG, "Cancelled ad player (timeout) after: " + (System.currentTimeMillis()-startTime));
					  mInternalWebView.post(new Runnable() {
						  @Override
						  public void run() {
							  mInternalWebView.stopLoading();
							  mWebViewClient.onPageFinished(mInternalWebView, HTML_PLAYER_URL);
						  }
					  });
				  }
			};
			

			SASVideoUtil.Log.d(TAG, "Schedule timeout task: " + (long)(mAdPlayerLoadingTimeout*1000));
			mTimeoutTimer.schedule(mTimeoutTask, (long)(mAdPlayerLoadingTimeout*1000));
    	}
    	
        // remove reloadHTML flag
        mIsHTMLPlayerNeedsReload = false;
    }

    private void initJsBridge() {
        // Exposes the bridge's @JavascriptInterface methods to the page under JS_BRIDGE_NAME; it
        // must be added before the page that uses it loads.
        mJsBridge = new JavascriptBridge(this);

        mInternalWebView.addJavascriptInterface(mJsBridge, JS_BRIDGE_NAME);
    }

    public static boolean isAdTestModeEnabled() {
        return sIsAdTestModeEnabled;
    }
    
    /**
     * Called from the bridge thread, so all work is posted to the UI thread. It hides the media
     * controller, shows the WebView over a zero-width video and asks the page to load the ad.
     */
    final void loadInStreamAd(final String adUrl, final int duration, final int cumulatedDuration, final String clickUrl, final boolean isAutoplay, final int[] zoneIds, final String parametersJson) {
        post(new Runnable() {
            @Override
            public void run() {
                // hide controller
                if (mMediaController!=null) {
                    mMediaController.setVisibility(INVISIBLE);
                }

                showHTMLPlayer(true);
            	// Example: ("a", 30, 60, "c", true, {"k":1}) builds
            	// loadInStreamAd('a','30','60','c',true,{"k":1}); the numbers are quoted, the
            	// boolean is not, parametersJson is inserted as a literal and zoneIds is not
            	// passed.
            	executeJS("loadInStreamAd('"+  adUrl + "','" +
                         duration + "','" + cumulatedDuration + "','" + clickUrl + "'," +
                         isAutoplay +  "," + parametersJson + ");");

                // mark the ad sequence as playing so start() does not start the main video
                if (!mAdSequencePlaying) {
                    mAdSequencePlaying = true;
                }
            }
        });
    }

    /**
     * Every bridge and lifecycle log uses this prefix under the same tag.
     */
    final void logMethodCall(String methodName) {
        SASVideoUtil.Log.d(TAG, "[SAS AD PLAYER BRIDGE]: " + methodName);
    }

    /**
     * Set before either branch, so a later start() plays content directly even when setup fell
     * back to native playback.
     */
    private void sendStartToController() {
        mCallToJSControllerDone = true;
        logMethodCall("sendStartToController:" + (System.currentTimeMillis()-startTime) + "ms");
        // PLUGIN_MEDIA_BEGIN corresponding JS call

        // take the adConfig, test or regular
        final SASPlayerAdConfig config = sIsAdTestModeEnabled ? SASPlayerAdConfig.TEST_MODE_PLAYER_AD_CONFIG : mCurrentPlayerAdConfig;
        final int networkId = config != null ? config.networkId : -1;

        // Ad setup runs only with a config (the test config when test mode is on) and a page that
        // reported ready; otherwise content starts natively.
        if (config!=null && mAdPlayerState == AD_PLAYER_READY) {
    		post(new Runnable() {
    			@Override
    			public void run() {
    				// One English label per break type from the display config; a label containing
    				// a double quote makes parsing fail, and the setup then goes on with null
    				// labels.
    				String labelsConfigJSON = "{\"labels\":" +
						    "{\"lbl_countdown_break_preroll\":{\"EN\":\"" + mPlayerDisplayConfig.prerollMessageLabel + "\"}," +
						    "\"lbl_countdown_break_midroll\":{\n\"EN\":\"" + mPlayerDisplayConfig.midrollMessageLabel + "\"}," +
						    "\"lbl_countdown_break_postroll\":{\"EN\":\"" + mPlayerDisplayConfig.postrollMessageLabel + "\"}}}";

                    JSONObject labelsJson = null;
                    try {
                         labelsJson = new JSONObject(labelsConfigJSON);
                    } catch (JSONException ignore) {
                        // malformed labels: continue without them
                    }

                    // One script, so configuration, bridge registration and the PLUGIN_MEDIA_BEGIN
                    // event run in this order in the page.
                    String js = "sas_adplayer.loadConfig(" + config.getExtraConfigJSON(labelsJson) + ");var adConfig = " + config.getCallConfigJSON(null) + ";" +
							"sas_adplayer.registerPlayer(" + JS_BRIDGE_NAME + ",adConfig);" +
							"var event = {type: 'PLUGIN_MEDIA_BEGIN',params: {}};" +
							"sas_adplayer.getController('native').onSasPluginEvent(event);";

					// executeJS checks readiness again when this runs, so a page reset in between
					// drops the script.
					executeJS(js);
					
					// images for the HTML5 controller buttons
					
					String setPlayerPlayButtonImageDataJS = "setPlayerButtonImageData('play','iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAB8ElEQVR4nO3az4tNcRjH8c8jUhb2NqzsbNmxkpVsZSUrduRPYCWrO6GIBZlsWCArFmxkRaaIUmwo0sTU1DRN921xnNzbzJjm3u85z72nz+sPeL7P8+mcvufHVzIzMzMzMzMzMzNrHbAvu4eJRuUpcBTYkt3PxGHYJ+AssDO7r4nB2haAHrA3u7906wRU6wOPgcPZfabZIKBB74DTwI7snlu1iYBq88AlYHd2760YIaDaCnAfOJg9Q6PGCGjQa+AksD17nuIKBVT7DlwAdmXPVUzhgGrLwF1gf/Z8Y2sooEEvgePA1jbnilKFAErV2sBXSdck3YiIn00vNo0B1ZYkzUqaiYi5phaZ5oAGPZfUk/QoIvolC3cloNpnSVck3YqI3yUKdi2g2qKk26puv4/jFOpqQLW+pPMR0Ru1QKtbZosWJd1RdQV9GKdQ1wL6IumqpJsR8atEwa4E9ULVLvaw9C42zQEtSbonqRcRb5taZBoD+qbqSfp6G0/SxbTwLvYKOAFsy551JA2FsgzMAgey5xtb4WB+ABfx96BV3gCn8BfFISvAA+BQ9gyNGiGYeeAysCe791ZsIpj3wBn8X2xIH3gCHMnuM806wSwAM/jf/JqnO87h0x3//A3mGXAMnw9aDZ8wMzMzMzMzMzMzM7P/+wMwiEjQ9s1uLAAAAABJRU5ErkJggg==');";
					String setPlayerPauseButtonImageDataJS = "setPlayerButtonImageData('pause','iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAjUlEQVR4nO3QgQmAMAADQev+O9cFhKeooHI3QAK/bQAAAPAy486xOedcOh9j6f/p/TP71YG/EygIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgEAAMDXHN/cCFwXknJcAAAAAElFTkSuQmCC');";
					String setPlayerFullscreenButtonImageDataJS = "setPlayerButtonImageData('enterFullscreen','iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABAUlEQVR4nO3ZQQ6CMBBG4cG1l+UUnMJb6Ak4CyfQ/e+mNaRpoSTCEPq+lYLR8aWaEswAAAAAAAAAAMB1SXpr3ct7zhq3nd73XvEa7fTZ55dZLQ9Jnfdcp1H4SREpSqIQKTUL0hEpI5YIj4mUmgcKz4k0lwYKx4gUSRoljZnjRDL7hch+6UKk4egZTy0TafKe6XRCpEHSJKn3ngcAsIGkPvyBD83tk2qEOO1uJteElVO1417amF7WlsuS0qXN5dVGiie85nRVE6npQGbrkZoPZFaOFM4RyGxxJREoKkQiUCoXyXsmN5KeuRVzRKC97s3/W80u+bP7FAAAAAAAAAAAwM8XqxmsUkUn1YIAAAAASUVORK5CYII=');";
					String setPlayerExitFullscreenButtonImageDataJS = "setPlayerButtonImageData('exitFullscreen','iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABA0lEQVR4nO3a0Q2CMBRG4eKzyzIFU7iFTsAsTKDvvw+2SdO02BjLrfZ8bwqJ15MSEHQOAAAAAAAAAAD8L0mzpE3SImmynqc7Pk5wIVLCrxzVRJI0DRfQf+lLTSRJq6TVYk5TtZHCBqs5TdVEGjqQc+8jDR/IuXIkv41Azu2uJAIFhUgESuUiWc9kRtI1t2J+JdDpgM+ouUp+NJ8CAPA9ku4VJ79b6zmOOIt96lyxT7eXB81lVgt3JmOFQ4pIQRKFSKkoSPXt26HEv9GIlBEH8q+JFEsD+feIFKjwOIhInnYeKBYiLUfP2LVMpM16pu74SIte/wWYrecBAAAAAAAAAAANPQFeC6xSVsYWOAAAAABJRU5ErkJggg==');";
					
					// The image data for the play, pause, enter-fullscreen and exit-fullscreen
					// buttons goes to the page in one script.
					executeJS(setPlayerPlayButtonImageDataJS + setPlayerPauseButtonImageDataJS + setPlayerFullscreenButtonImageDataJS + setPlayerExitFullscreenButtonImageDataJS);
    			}
    		});
    	}
    	else {
            // Fallback: the progress bar goes away and content plays. An error is raised only when
            // the player is NOT_READY, since an unreachable page was already reported, and a
            // missing config with a ready player raises none.
            mProgressBar.setVisibility(View.GONE);
            if (mAdPlayerState == AD_PLAYER_NOT_READY) {
                fireVideoAdError(new SASAdPlayerError("Ad player could not initialize properly"));
            }
    		startNativePlayer();
    	}
    }

    /**
     * Static, so it affects every instance at its next sendStartToController.
     */
    public static void setAdTestModeEnabled(boolean isAdTestModeEnabled) {
        sIsAdTestModeEnabled = isAdTestModeEnabled;
    }

    /**
     * Sets the target ViewState.
     * If target state to reach is video content playback, check the current state and start video content if both HTML5 player is ready
     * and video content is ready to be played.
     * @param state
     */
    private void setTargetViewState(int state) {
        // Example: start() sets STARTED while the state is 0x01, so nothing happens yet;
        // onPrepared later brings the state to 0x03 and setViewState starts the sequence.
        mTargetViewState = state;

        if ( (mTargetViewState == STATE_STARTED) && (mCurrentViewState == (STATE_HTML_PLAYER_READY | STATE_CONTENT_VIDEO_PREPARED)) ) {
            sendStartToController();
        }
    }

    /**
     * Sets the current view state.
     * @param state
     */
    final void setViewState(int state) {
        // Only a real change is handled, so a repeated flag does not send a second start.
        if (mCurrentViewState != state) {
            mCurrentViewState = state;

            // if new state is HTML5 OK and video content is prepared, start video content
            if ( (mTargetViewState == STATE_STARTED) && (mCurrentViewState == (STATE_HTML_PLAYER_READY | STATE_CONTENT_VIDEO_PREPARED)) ) {
                sendStartToController();
            }
        }
    }

    final void showHTMLPlayer(boolean showWebView) {
        if (showWebView) {
            mInternalWebView.setVisibility(VISIBLE);
            // The video is shrunk to zero width rather than hidden, and restored to MATCH_PARENT
            // when the WebView hides.
            mInternalVideoView.getLayoutParams().width = 0;
            mInternalVideoView.requestLayout();
        }
        else {
            mInternalWebView.setVisibility(INVISIBLE);
            mInternalVideoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            mInternalVideoView.requestLayout();
        }
    }

    // start native player
    final void startNativePlayer() {
    	// Content starts even when the page is not ready; the play event is then dropped by
    	// executeJS.
    	mInternalVideoView.start();
        executeJS("var event = {type: 'PLUGIN_MAIN_PLAYER_PLAY',params: {}};sas_adplayer.getController('native').onSasPluginEvent(event);");
    }

    /*********************************************************************************	MEDIA PLAYER CONTROL DELEGATION*******************************************************************************/

    @Override
    public boolean canPause() {
        return mInternalVideoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mInternalVideoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mInternalVideoView.canSeekForward();
    }

    protected void fireVideoAdError(SASAdError adError) {
        if (mOnAdErrorListener!=null) {
            mOnAdErrorListener.onAdError(adError);
        }
    }

    public double getAdPlayerLoadingTimeout() {
		return mAdPlayerLoadingTimeout;
	}

    @Override
    public int getAudioSessionId() {
        // Returns 0 below API 18.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? mInternalVideoView.getAudioSessionId() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return mInternalVideoView.getBufferPercentage();
    }

    /*********************************************************************************	MEDIA PLAYER CONTROL DELEGATION*******************************************************************************/

    @Override
    public int getCurrentPosition() {
        return mInternalVideoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mInternalVideoView.getDuration();
    }

    /*********************************************************************************	GETTERS / SETTERS*******************************************************************************/

    public FullscreenModeHandler getFullscreenModeHandler() {
        return mFullscreenModeHandler;
    }

    /**
     * The app gets the inner VideoView itself, so calls made on it directly do not go through this
     * class's ad logic.
     */
    public VideoView getInternalVideoView() {
        return mInternalVideoView;
    }

    public OnAdErrorListener getOnAdErrorListener() {
        return mOnAdErrorListener;
    }

    public OnAdEventListener getOnAdEventListener() {
        return mOnAdEventListener;
    }

    public OnAdOpenedListener getOnAdOpenedListener() {
        return mOnAdOpenedListener;
    }

    public boolean isAdsEnabled() {
        return mAdsEnabled;
    }

    public boolean isDisplayProgressBar() {
        return mDisplayProgressBar;
    }

    @Override
    public boolean isPlaying() {
        return mInternalVideoView.isPlaying();
    }

    /*********************************************************************************	EXPOSED API*************************************************************************************/

    /**
     * Must be called in the onDestroy() native method of the Activity
     * Takes care of releasing advertising resources.
     */
    public void onDestroy() {
        // Loading a blank page unloads the ad player; the content video is stopped too.
        mInternalWebView.clearView();
        mInternalWebView.loadUrl("about:blank");
        mInternalVideoView.stopPlayback();
    }

    /**
     * Must be called in the onPause() native method of the Activity
     */
    public void onPause() {
        // Only the WebView is paused here; the video must be paused by the app.
        mInternalWebView.onPause();
    }

    /**
     * Must be called in the onResume() native method of the Activity
     */
    public void onResume() {
        mInternalWebView.onResume();
    }

    /*********************************************************************************	MEDIA PLAYER CONTROL DELEGATION*******************************************************************************/

    @Override
    public void pause() {
        // Also called by the bridge's pauseMainPlayer when the page takes over for an ad.
        mInternalVideoView.pause();
        executeJS("var event = {type: 'PLUGIN_MAIN_PLAYER_PAUSE',params: {}};sas_adplayer.getController('native').onSasPluginEvent(event);");
    }

    @Override
    public void seekTo(int i) {
        // The page is not told about seeks.
        mInternalVideoView.seekTo(i);
    }

    /*********************************************************************************	GETTERS / SETTERS*******************************************************************************/

    /**
     * set time out in second for loading ad player.
     * <p>Default value is -1 (i.e. no limit)</p>
     * @param adPlayerLoadingTimeout value in second. Decimal values are supported.
     */
	public void setAdPlayerLoadingTimeout(double adPlayerLoadingTimeout) {
		// Read only in initHTML5Player, so it applies from the next page load.
		mAdPlayerLoadingTimeout = adPlayerLoadingTimeout;
	}
    
    /*********************************************************************************	EXPOSED API*************************************************************************************/

    public void setAdsEnabled(boolean value) {
        // Turning ads back on forces a page reload at the next start(); turning them off makes
        // executeJS drop scripts and start() play content directly.
        if (!mAdsEnabled && value) {
            mIsHTMLPlayerNeedsReload = true;
        }
        mAdsEnabled=value;
    }

    public void setDisplayProgressBar(boolean displayProgressBar) {
        mDisplayProgressBar = displayProgressBar;
    }

    public void setFullscreenModeHandler(FullscreenModeHandler fullscreenModeHandler) {
        mFullscreenModeHandler = fullscreenModeHandler;
        // Only a SASMediaController shows a fullscreen button to refresh; the bridge's
        // isFullscreenAvailable also depends on this handler.
        if (mMediaController!=null && mMediaController instanceof SASMediaController) {
             ((SASMediaController)mMediaController).updateFullscreenButton();
        }
    }

    public void setFullscreenState(boolean fullscreen) {
        if (mMediaController!=null && mMediaController instanceof SASMediaController) {
            ((SASMediaController)mMediaController).setFullscreenState(fullscreen);
        }
        // The typeof check makes the script do nothing when the page does not define
        // sdkPlayerControls.
        executeJS("if (typeof sdkPlayerControls != 'undefined') sdkPlayerControls.onFullscreenStateChangeEvent(" + fullscreen + ");");
    }

    public void setMediaController(MediaController mediaController) {
        mInternalVideoView.setMediaController(mediaController);
        mMediaController=mediaController;

        if (mMediaController!=null) {
            // The controller anchors to this whole layout, not to the inner video.
            mMediaController.setAnchorView(this);
        }
    }

    public void setOnAdErrorListener(OnAdErrorListener onAdErrorListener) {
        mOnAdErrorListener = onAdErrorListener;
    }

    public void setOnAdEventListener(OnAdEventListener onAdEventListener) {
        mOnAdEventListener = onAdEventListener;
    }

    public void setOnAdOpenedListener(OnAdOpenedListener onAdOpenedListener) {
        mOnAdOpenedListener = onAdOpenedListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        // Stored rather than installed, so init's completion listener decides when it runs.
        mDelegateOnCompletionListener=onCompletionListener;
    }
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        // Installed directly on the VideoView, unlike the completion and prepared listeners.
        mInternalVideoView.setOnErrorListener(onErrorListener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        // Ignored below API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mInternalVideoView.setOnInfoListener(onInfoListener);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mDelegateOnPreparedListener=onPreparedListener;
    }

    public void setPlayerDisplayConfig(SASPlayerDisplayConfig playerDisplayConfig) {
        mPlayerDisplayConfig=playerDisplayConfig;
        // reset reloadHTML to reconfigure the HTML5 player if needed
        mIsHTMLPlayerNeedsReload = true;
    }

    public void setVideoPath(String path, SASPlayerAdConfig playerAdConfig) {
        // Parses the path as a Uri; everything else is done by setVideoURI.
        this.setVideoURI(Uri.parse(path), playerAdConfig);
    }

    public void setVideoURI(Uri uri, SASPlayerAdConfig playerAdConfig) {
        mInternalVideoView.setVideoURI(uri);
        showHTMLPlayer(false);

        // The network id is part of the page URL, so a change forces a reload. Example: config 100
        // then 200 reloads; a null config on either side does not.
        if (playerAdConfig!=null && mCurrentPlayerAdConfig!=null && mCurrentPlayerAdConfig.networkId!=playerAdConfig.networkId) {
            mIsHTMLPlayerNeedsReload=true;
        }

        mCurrentPlayerAdConfig=playerAdConfig;

    	if (mMediaController!=null) {
    		mMediaController.setMediaPlayer(this);
    	}

        // Resets the per-video flags so the next start() runs ad setup and postroll handling
        // again; mAdSequencePlaying is not reset.
        mCallToJSControllerDone=false;
        mPostrollCallFailed=false;
    }

    /**
     * With ads enabled and setup not yet sent, start() only shows progress, reloads the page if
     * flagged and sets the target state, and playback waits for sendStartToController. Otherwise
     * it plays content unless an ad sequence is running.
     */
    @Override
    public void start() {
        // if call to the Controller.onMediaBegin (start preroll) has not be done yet and ads are enabled
        if (!mCallToJSControllerDone && isAdsEnabled()) {

            // display progress bar
            if (mDisplayProgressBar) {
                // Shown only when enabled; it is hidden again on fallback, in resumeMainPlayer, or
                // in onPrepared when ads are off.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            // Without a reload the page keeps its earlier readiness, so the target state alone may
            // start the sequence.
            if (mIsHTMLPlayerNeedsReload) {
                // force the reloading of the HTML player (to re-init some config elements)
                initHTML5Player(false);
            }

            // set target state to STARTED
            setTargetViewState(STATE_STARTED);
        }
        else {
            // ads are disabled or call to JS onMediabegin had already been made
            if (!mAdSequencePlaying) {
                // start playing 'main' video if ad sequence is not exists. (Native Preroll or second play()  call)
                startNativePlayer();
            }
        }
    }

    public void stopPlayback() {
        // Only the VideoView stops; the page gets no event.
        mInternalVideoView.stopPlayback();
    }

    /**
     * Interface for getting callback when the html5 player controller is clicked on fullscreen or back to half screen
     */
    public interface FullscreenModeHandler {
        /**
         * Called from the bridge when the page's controls ask for fullscreen or its exit.
         */
        void enterFullscreen();
        void exitFullscreen();
    }

    /**
     * callback for VAST errors
     */
    public interface OnAdErrorListener {
        /**
         * Receives ad player, ad break and individual ad errors raised from the bridge or the page
         * load.
         */
        public void onAdError(SASAdError adError);
    }

    /**
     * callback for VAST player events
     */
    public interface OnAdEventListener {
        /**
         * Receives ad break start and end events from the page.
         */
        public void onAdEvent(SASAdEvent event);
    }

    /**
     * callback when an ad click opens a url
     */
    public interface OnAdOpenedListener {
        /**
         * Called with the URL just before the external intent starts.
         */
        public void onAdOpened(String url);
    }

    /**
     * Native bridge with JS
     */
    class JavascriptBridge {
        /**
         * Its methods are called by page JavaScript on a thread other than the UI thread, so view
         * changes are posted.
         */
        final SASVideoView videoView;

        JavascriptBridge(SASVideoView videoView) {
            this.videoView=videoView;
        }

        /*-----------------------------------------------
        Video Control Javascript Bridge
         -----------------------------------------------*/

        @JavascriptInterface
        public void adBreakEnd(String adBreakId) {

            videoView.logMethodCall("adBreakEnd --- breakType:" + adBreakId);

            // The -1 in these events appears where no ad position is given.
            videoView.fireVideoAdEvent(new SASAdEvent(SASAdEvent.EVENT_TYPE_SEQUENCE_COMPLETED, adBreakId, -1));

            // notify completion to main video for postroll
            if (
                    (videoView.mDelegateOnCompletionListener!=null)
                            && SASAdEvent.SEQUENCE_TYPE_POSTROLL.equals(adBreakId)) {

                // Only the postroll break completes the content; the stored player is null if
                // onPrepared ran after completion.
                videoView.mDelegateOnCompletionListener.onCompletion(videoView.mCompletedMediaPlayer);
            }
        }

        @JavascriptInterface
        public void adBreakError(String adBreakId) {
            videoView.logMethodCall("adBreakError --- breakType:" + adBreakId);

            if (SASAdEvent.SEQUENCE_TYPE_POSTROLL.equals(adBreakId)) {
                // onCompletion checks this flag only when it runs, so it affects only completions
                // that come after the error.
                videoView.mPostrollCallFailed = true;
            }

            videoView.fireVideoAdError(new SASAdBreakError(adBreakId, "VAST ad break error"));
        }

        @JavascriptInterface
        public void adBreakStart(String adBreakId) {
            videoView.logMethodCall("adBreakStart --- breakType:" + adBreakId);
            // Forwarded as a sequence-started event with the break id as sent by the page.
            videoView.fireVideoAdEvent(new SASAdEvent(SASAdEvent.EVENT_TYPE_SEQUENCE_STARTED, adBreakId, -1));
        }

        @JavascriptInterface
        public void adError(String adBreakId, String insertionId, int errorCode) {
            videoView.logMethodCall("adError --- breakType:" + adBreakId + " insertionID:" + insertionId + " vastErrorCode:" + errorCode);
            // Carries the break id, insertion id and the page's numeric error code to the error
            // listener.
            videoView.fireVideoAdError(new SASVASTAdError(adBreakId, insertionId, errorCode, "VAST ad error"));
        }

        @JavascriptInterface
        public void enterFullscreen() {
            videoView.logMethodCall("enterFullscreen");
            if (videoView.mFullscreenModeHandler !=null) {
                // Without a handler the request is ignored; isFullscreenAvailable lets the page
                // check first.
                videoView.mFullscreenModeHandler.enterFullscreen();
            }
        }

        @JavascriptInterface
        public void exitFullscreen() {
            videoView.logMethodCall("exitFullscreen");
            if (videoView.mFullscreenModeHandler !=null) {
                videoView.mFullscreenModeHandler.exitFullscreen();
            }
        }

        @JavascriptInterface
        public boolean isFullscreenAvailable() {
            return videoView.getFullscreenModeHandler()!=null;
        }

        @JavascriptInterface
        public void forceHTMLPlay() {
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    videoView.logMethodCall("forceHTMLPlay --- ");
                    // Asks the page to play through player.forcePlay(); executeJS drops it unless
                    // the player is ready.
                    videoView.executeJS("player.forcePlay();");
                }
            });
        }

        @JavascriptInterface
        public int getAdPosition()
        {
            videoView.logMethodCall("getAdPosition");
            // Always reports position 0.
            return 0;
        }

        @JavascriptInterface
        public int getDuration() {
            // Whole seconds, truncated: 95500 ms gives 95.
            int duration = videoView.getDuration() / 1000;
            videoView.logMethodCall("getDuration:" + duration);
            return duration;
        }

        @JavascriptInterface
        public int getHeight() {
            videoView.logMethodCall("getHeight");
            // Pixel height of this layout, not of the inner video.
            return videoView.getHeight();
        }

        @JavascriptInterface
        public String getPlayerDisplayConfig() {
            // The page pulls the display config as JSON.
            return  videoView.mPlayerDisplayConfig.toJSONString();
        }

        @JavascriptInterface
        public int getPosition() {
            // Whole seconds, truncated like getDuration.
            return videoView.getCurrentPosition()/1000;
        }

        @JavascriptInterface
        public int getWidth() {
            videoView.logMethodCall("getWidth");
            return videoView.getWidth();
        }

        @JavascriptInterface
        public void loadInStreamAd(String adUrl, int duration, int cumulatedDuration, String clickUrl, boolean isAutoplay, int[] zoneIds, String parametersJson) {
            videoView.logMethodCall("loadInStreamAd(" + adUrl +"," + duration + ")");
            // The view method posts its own work to the UI thread.
            videoView.loadInStreamAd(adUrl, duration, cumulatedDuration, clickUrl, isAutoplay, zoneIds, parametersJson);
        }

        @JavascriptInterface
        public void pauseMainPlayer() {
            videoView.logMethodCall("pauseMainPlayer");
            // Pauses content and sends PLUGIN_MAIN_PLAYER_PAUSE back to the page.
            videoView.pause();
        }

        @JavascriptInterface
        public void resumeMainPlayer() {
            videoView.logMethodCall("resumeMainPlayer");

            // view changes are posted to the view's thread
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    if (videoView.mMediaController!=null) {
                        videoView.mMediaController.setVisibility(View.VISIBLE);
                    }
                    if (videoView.mDisplayProgressBar) {
                        videoView.mProgressBar.setVisibility(View.GONE);
                    }
                    videoView.showHTMLPlayer(false);
                }
            });

            // allow control on content
            videoView.mAdSequencePlaying = false;

            videoView.startNativePlayer();
        }

        @JavascriptInterface
        public void setAdPlayerReady(boolean isReady) {
            if (isReady) {
                // The only place the ad player becomes ready; false returns it to NOT_READY, never
                // to UNREACHABLE.
                videoView.mAdPlayerState = SASVideoView.AD_PLAYER_READY;
            }
            else {
                videoView.mAdPlayerState = SASVideoView.AD_PLAYER_NOT_READY;
            }
        }

        @JavascriptInterface
        public void sleep(int timeMS) {
            try {
                // Blocks the bridge thread, so the page's call waits the given milliseconds.
                Thread.sleep(timeMS);
            } catch (InterruptedException e) {
                //We ignore the InterruptedException
            }
        }
    }
}
