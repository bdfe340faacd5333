/*
 * Finishes a push when the push-in animation ends, or when called directly for a non-animated
 * push: the new top gets onAppeared, and the controller under it gets onDisappeared.
 */
package com.obnomex.uilib.clouddialog;

import android.view.animation.Animation;

/**
 * Notifies the view controllers when a push transition has ended
 */
class PushAnimationListener implements Animation.AnimationListener {
	
	final NavigationViewContainer container;
	
	PushAnimationListener(final NavigationViewContainer container) {
		this.container = container;
	}
	
	@Override
    public void onAnimationEnd(Animation pArg0) {
    	if (container.viewControllers.size() > 0) {
    		container.viewControllers.peek().onAppeared();
    	}
    	// Index size-2 is the controller directly under the top; with one controller there is
    	// nothing to hide.
    	if (container.viewControllers.size() > 1) {
    		container.viewControllers.get(container.viewControllers.size() - 2).onDisappeared();
    	}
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
