/*
 * Finishes a pop when the pop-out animation ends, or when NavigationViewContainer calls it
 * directly for non-animated pops: the new top gets onAppeared, and the removed controller gets
 * onDisappeared and then onDetach.
 */
package com.obnomex.uilib.clouddialog;

import android.view.animation.Animation;

/**
 * Notifies the view controllers when a pop transition has ended
 */
class PopAnimationListener implements Animation.AnimationListener {
	
	final NavigationViewContainer container;
	
	PopAnimationListener(final NavigationViewContainer container) {
		this.container = container;
	}
	
	@Override
    public void onAnimationEnd(Animation pArg0) {
    	if (container.viewControllers.size() > 0) {
    		container.viewControllers.peek().onAppeared();
    	}
    	if (container.poppedController != null) {
    		container.poppedController.onDisappeared();
    		container.poppedController.onDetach();
    	}
    	// Cleared so the next call, such as the early finish in pushViewController, does not
    	// detach the same controller again.
    	container.poppedController = null;
    	System.gc();
    }

    @Override
    public void onAnimationRepeat(Animation pArg0) {
        //Empty
    }

    @Override
    public void onAnimationStart(Animation pArg0) {
        //Empty
    }
}
