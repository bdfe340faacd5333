package com.obnomex.uilib.clouddialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Contains a backing view inside a navigation container
 */
public abstract class ViewController {
	
	private NavigationViewContainer container; 
	private Context context;
	
	public ViewController(final Context context) {
		this.context = context;
	}

	/**
	 * Return the hosting container
	 * @return
	 */
	public NavigationViewContainer getContainer() {
		return container;
	}

	/**
	 * @param container the container to set
	 */
	public void setContainer(NavigationViewContainer container) {
		this.container = container;
	}
	
	/**
	 * When the configuration changes, called on each view controller inside the view container.
	 * If the method returns true, then the view controller will rebuild the view. <br />
	 * NOTE: The method will be called still through the container in order to ensure that
	 * the ViewController has its back-bound view rebuilt before the view is actually inserted and
	 * refreshed 
	 */
	public boolean needsViewRebuild(final Configuration config) {
		return false;
	}
	
	/**
	 * Return the current hosting context 
	 * @return
	 */
	public Context getContext() {
		return context;
	}
	
	//-------------------------------------------------------//
	//----------------- Lifecycle callbacks -----------------//
	
	/**
     * Called by the container when the transition bringing the controller on top has ended
     */
    public void onAppeared() {
    	
    }
    
    /**
     * Called by the container when the controller is no longer shown
     */
    public void onDisappeared() {
    	if (this.container != null) {
    		getView().setVisibility(View.GONE);
    	}
    }

    /**
     * Called by the container when the controller is covered by another controller
     */
    public void onCovered() {
    	
    }
    
    /**
     * Called by the container when the controller is revealed by another controller
     */
    public void onRevealed() {
    	if (this.container != null) {
    		getView().setVisibility(View.VISIBLE);
    	}
    }
    
    //----------------------------------------------------//
	//----------------- Container interaction -----------------//
    /**
     * Called by the container to check if the event should be relayed to this controller
     * @return
     */
    public boolean shouldInterceptBack() {
    	return false;
    }
    
    /**
     * Intercept the back button in the android application
     * @return true if handled by the controller
     */
    public boolean onBackPressed() {
    	return false;
    }
    
    /**
     * Returns the backed view 
     * @return
     */
    public abstract View getView();
    
    /**
     * Called when the controller is desired to destroy the view
     */
    public void onDestroy(){
    	
    }
    
    /**
     * Called when the controller is detached and removed from the stack
     */
    public void onDetach(){
    	
    }
}
