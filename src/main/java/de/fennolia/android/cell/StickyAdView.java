package de.fennolia.android.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import de.fennolia.android.ABApp;
import de.fennolia.android.R;

/**
 * Special class to handle sticky ad views.
 * 
 */
public class StickyAdView implements View.OnClickListener, SASAdView.AdResponseHandler {

    /** The delay in millis for the delayed task posted after the ad was loaded (default: -1). */
    private int hideDelayMillis;
    
    /** Flag to remember the loading state of the sticky ad view. */
    private boolean adLoaded = false;

    /** The parent view of the sticky ad. */
    private View container;
    
    /** Listener to notify when the sticky ad was loaded, failed or was closed. */
    ItemListener listener;

    /** The close button of the sticky ad. */
    private View closeButton;
    
    /** The banner view of the sticky ad. */
    private SASBannerView bannerView;

    /**
     * 
     * Creates a new instance of <code>StickyAdView</code>.
     * 
     * @param context the android context
     * @param container the parent view of the sticky ad
     * @param listener the listener to notify when the sticky ad was loaded, failed or was closed.
     * @param displayHeight the Height of the sticky ad in dp.
     */
    public StickyAdView(
    		Context context, 
    		View container, 
    		ItemListener listener, 
    		int displayHeight) {
    	// A delay of -1 means no delayed task is posted after loading; only values above 0
    	// schedule one.
    	this(context, container, listener, displayHeight, -1);
    }
    
    /**
     * 
     * Creates a new instance of <code>StickyAdView</code>.
     * 
     * @param context the android context
     * @param container the parent view of the sticky ad
     * @param listener the listener to notify when the sticky ad was loaded, failed or was closed.
     * @param displayHeight the Height of the sticky ad in dp.
     * @param hideDelayMillis the delay in milliseconds for the task posted after loading.
     */
    public StickyAdView(
    		Context context, 
    		View container, 
    		ItemListener listener, 
    		int displayHeight, 
    		int hideDelayMillis) {
    	this.hideDelayMillis = hideDelayMillis;
    	
        this.adLoaded = false;

        this.container = container;
        this.listener = listener;
        
        this.bannerView = new SASBannerView(context);
		this.bannerView.setBackgroundResource(R.color.white);
        // The close button is optional; without it no top margin is reserved and no click handling
        // is attached.
        this.closeButton = container.findViewById(R.id.Sticky_CloseButton);
        
        // The banner is only attached when the container is a RelativeLayout; otherwise it is
        // created but not added here.
        if (container instanceof RelativeLayout) {
            RelativeLayout containerLayout = (RelativeLayout) container;

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                    );
            
            // Leaves room above the banner for the close button.
            if (this.closeButton != null)
            	layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.sticky_ad_margin_top);
            
            containerLayout.addView(this.bannerView, layoutParams);
        }
 
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(this);
            // Raised after the banner was added, so the banner drawn later does not cover it.
            this.closeButton.bringToFront();
        }        
        
        // set the desired height if it is greater than 0
		if (displayHeight > 0) {				
			// Converts dp to pixels, e.g. 50 dp at density 2.0 gives 100 px; the cast truncates
			// fractions.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayHeight, ABApp.getInstance2().getResources().getDisplayMetrics());
			
	        // These params replace the ones passed to addView, so the close-button top margin has
	        // to be set again.
	        LayoutParams layoutParams = new LayoutParams(
	                LayoutParams.MATCH_PARENT,
	                height
	                );
	        
	        if (this.closeButton != null)
	        	layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.sticky_ad_margin_top);
			
			bannerView.setLayoutParams(layoutParams);		
		}
    }

    /**
     * Starts loading the ad content.
     * 
     * @param siteId the SmartAdServer site ID
     * @param formatId the SmartAdServer format ID
     * @param pageId the SmartAdServer page ID
     */
    public void loadAd(int siteId, int formatId, String pageId) {
        // don't show the advertisement initially
        this.adLoaded = false;
        
    	// and load the advertisement
        this.bannerView.loadAd(siteId, pageId , formatId, false, "", this, 5000);
    }

    /**
     * 
     * @return <code>true</code> if the sticky ad is loaded, <code>false</code> otherwise
     */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    @Override
    public void adLoadingCompleted(SASAdElement adElement) {
        // Set before notifying so the listener already sees isAdLoaded() as true.
        this.adLoaded = true;
        
        if (this.listener != null) {
            this.listener.onItemSelected(this);

            // The delayed task is only posted when a listener exists and the delay is positive.
            if (this.hideDelayMillis > 0)
            	this.container.postDelayed(new NotifyRunnable(this), this.hideDelayMillis);
        }
    }
    
    @Override
    public void adLoadingFailed(Exception ex) {
        // A failed load resets the flag, so isAdLoaded() turns false even after an earlier
        // success.
        this.adLoaded = false;
        
        if (this.listener != null)
            this.listener.onItemDeselected(this);
    }
    
    /**
     * 
     * @return the parent view of the sticky ad
     */
    public View getContainer() {
        return this.container;
    }

    /**
     * Clean up and release resources.
     */
    public void destroy() {
    	// Only the banner is released; listener and container references stay set.
    	this.bannerView.onDestroy();
    }
    
	@Override
	public void onClick(View v) {
        // Closing via the button reports the same deselect event as a failed load.
        if (this.listener != null)
            this.listener.onItemDeselected(this);
	}

}
