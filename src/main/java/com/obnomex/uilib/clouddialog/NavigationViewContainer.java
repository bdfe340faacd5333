/*
 * Keeps a stack of view controllers inside a ViewAnimator. Each push appends the controller's view
 * as the last child and shows it; each pop shows the previous child and removes the popped view,
 * so stack order matches child order. onCovered and onRevealed fire at once. onAppeared,
 * onDisappeared and onDetach fire when the push-in or pop-out animation ends, through
 * PushAnimationListener and PopAnimationListener, or are called directly when a move is not
 * animated. Those listeners read the package-private viewControllers and poppedController fields.
 * After every push or pop, a weakly held ContainerListener is told the content changed.
 */
package com.obnomex.uilib.clouddialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.obnomex.resources.AnimationResources;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * View container with animations for push/pop view controllers
 */
public class NavigationViewContainer extends ViewAnimator {

	/**
	 * Loaded once per container; applyTransition installs them as the animator's in/out animations
	 * before each showNext or showPrevious.
	 */
	private Animation pushInAnimation;
	private Animation pushOutAnimation;
	
	private Animation popInAnimation;
	private Animation popOutAnimation;
	
	/**
	 * Index 0 is the bottom (root) and the last index is the top; index i is expected to be child
	 * i. Both animation listeners read this stack.
	 */
	Stack<ViewController> viewControllers = new Stack<ViewController>();
	/**
	 * Set by a pop and kept until PopAnimationListener calls its onDisappeared and onDetach; null
	 * when no pop is pending.
	 */
	ViewController poppedController = null;
	
	/**
	 * Held weakly, so the container never keeps the listener alive; null until setListener is
	 * called.
	 */
	private WeakReference<ContainerListener> listener = null;
	
	 public NavigationViewContainer(Context context) {
	        super(context);
	        initAnimations(context);
	    }

	    public NavigationViewContainer(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initAnimations(context);
	    }
	    
	    /**
	     * Animation loading
	     * @param context
	     */
	    private void initAnimations(Context context) {
	    	this.popInAnimation = AnimationUtils.loadAnimation(context, AnimationResources.pop_in);
	        this.popOutAnimation = AnimationUtils.loadAnimation(context, AnimationResources.pop_out);
	        this.pushInAnimation = AnimationUtils.loadAnimation(context, AnimationResources.push_in);
	        this.pushOutAnimation = AnimationUtils.loadAnimation(context, AnimationResources.push_out);
	        // pushListener and popListener are field initializers, which run after super() and
	        // before the constructor body, so they are already set here. Only push-in and pop-out
	        // carry listeners, so end handling follows the view that defines each move.
	        this.pushInAnimation.setAnimationListener(pushListener);
	        this.popOutAnimation.setAnimationListener(popListener);
	        // With false, children set to GONE (as ViewController.onDisappeared does) are left out
	        // of measuring.
	        setMeasureAllChildren(false);
	    }
	    
	    /*
	     * Animation listeners
	     */
	    Animation.AnimationListener pushListener = new PushAnimationListener(this);
	    Animation.AnimationListener popListener = new PopAnimationListener(this);
	   
	    
	    /**
		 * Change transition animations for in/out, according to input parameters
		 * @param animate
		 * @param push
		 * @param in
		 * @param out
		 */
	    private void applyTransition(boolean animate, boolean push, boolean in, boolean out) {
	    	// Example: animate=true, push=false, in=false, out=true gives no in animation and
	    	// popOutAnimation as out; popToRoot uses this for its first step when two or more
	    	// controllers sit above the root.
	    	AnimationType transition = null;
	    	if (!animate) {
	    		transition = AnimationType.NoAnimation;
	    	} else if (push) {
	    		transition = AnimationType.PushAnimation;
	    	} else {
	    		transition = AnimationType.PopAnimation;
	    	}
	    	
	    	
	    	if (transition == AnimationType.NoAnimation) {
	    		setInAnimation(null);
	    		setOutAnimation(null);
	    	} else if (transition == AnimationType.PushAnimation) {
	    		if (in) {
	    			setInAnimation(pushInAnimation);
	    		} else {
	    			setInAnimation(null);
	    		}
	    		if (out) {
	    			setOutAnimation(pushOutAnimation);
	    		} else {
	    			setOutAnimation(null);
	    		}
	    	} else {
	    		if (in) {
	    			setInAnimation(popInAnimation);
	    		} else {
	    			setInAnimation(null);
	    		}
	    		if (out) {
	    			setOutAnimation(popOutAnimation);
	    		} else {
	    			setOutAnimation(null);
	    		}
	    	}
	    }
	    
	    /**
	     * Notify the controller listener
	     */
	    private void notifyListener() {
	    	// Returns quietly before setListener is called or once the listener has been
	    	// collected.
	    	if (listener == null || listener.get() == null) return;
	    	
	    	listener.get().onContainerChanged(this);
	    }
	    
	/** True when no view controller is on the stack. */
	public boolean isEmpty() {
		return viewControllers.isEmpty();
	}

	//----------------------------------------------------------//
	//------------------- Navigation outlets -------------------//
    /**
     * Pushes a view controller into view
     * @param controller
     */
	public void pushViewController(ViewController controller, boolean animated) {
		//finish a pop whose animation is still running
		if (poppedController != null && popOutAnimation.hasStarted() && !popOutAnimation.hasEnded()) {
			// The end of this method resets poppedController, so a pop whose out animation is
			// still running is finished here first; the listener ignores its Animation argument,
			// so null is passed.
			popListener.onAnimationEnd(null);
		}
		
		//rebuild the view if necessary
		controller.needsViewRebuild(getContext().getResources().getConfiguration());
		
		//Push with animations
		applyTransition(animated, true, true, true);
		controller.setContainer(this);
		if (viewControllers.size() > 0) {
			viewControllers.peek().onCovered();
		}
		viewControllers.push(controller);
		addView(controller.getView());
		// The new view is the last child and the previous last child was displayed, so showNext
		// moves exactly onto it and runs the push animations.
		showNext();
		viewControllers.peek().onRevealed();
		poppedController = null;
		
		if (animated == false) {
			// Without animation no push-in end event fires, so its handling runs directly:
			// onAppeared on the new top, onDisappeared on the one below.
			pushListener.onAnimationEnd(null); 
		}
		
		System.gc();
		
		//Notify listener
		notifyListener();
	}
	
	/**
	 * Pops the top view controller
	 */
	public void popViewController(boolean animated) {
		//Pop with animations
		applyTransition(animated, false, true, true);
		
		// An empty stack pops nothing, but the listener is still notified below.
		if (viewControllers.size() > 0) {
			final ViewController controller = viewControllers.pop(); 
			controller.onCovered();
			poppedController = controller;
			controller.setContainer(null);
			// showPrevious runs before removeView so the display moves to the new top first; with
			// 3 children showing index 2, it shows 1 and then child 2 is removed.
			showPrevious();
			removeView(controller.getView());
			
			if (viewControllers.size() > 0) {
				viewControllers.peek().onRevealed();
			}

			// Runs the pop-out end handling at once: onAppeared on the new top, then onDisappeared
			// and onDetach on poppedController.
			if (animated == false) {
				popListener.onAnimationEnd(null); 
			}
		}
		
		System.gc();
		
		//Notify listener
		notifyListener();
	}
	
	 /**
     * When receiving the android back press
     * @return true if the back press was handled
     */
    public boolean onBackPressed() {
    	if (viewControllers.size() < 1) {
    		return false;
    	}
    	//allow the top controller to intercept
    	if (viewControllers.peek().shouldInterceptBack()) {
    		// The controller's own onBackPressed result is ignored; intercepting alone marks the
    		// press handled.
    		viewControllers.peek().onBackPressed();
    		return true;
    	}
    	
    	// Only a controller above the root is popped; with just the root left, false hands the
    	// back press to the caller.
    	if (viewControllers.size() > 1) {
    		popViewController(true);
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /*
     * Call the onDestroy method of the controllers
     */
    public void destroyViewControllers() {
    	// Runs from the root (index 0) up to the top and leaves the stack unchanged.
    	for (int i = 0; i < viewControllers.size(); i++) {
    		viewControllers.get(i).onDestroy();
    	}
    }
    
    /**
	 * Pops all view controllers down to the root one
	 */
	public void popToRoot(boolean animated) {
		// initSize lets the loop recognise its first pop, the one whose view is currently
		// displayed.
		int initSize = viewControllers.size();
		ViewController controller = null;
		
		if (viewControllers.size() > 0) {
			
			viewControllers.peek().onCovered();
			// The top becomes poppedController so PopAnimationListener detaches it when its
			// pop-out ends; the middle controllers are detached inside the loop instead.
			poppedController = viewControllers.peek();
			while (viewControllers.size() > 1) {
				controller = viewControllers.pop();
				controller.setContainer(null);
				
				// Only the first pop gets an out animation, and only the pop that reaches the root
				// gets an in animation. With initSize 3, the first pop leaves size 2 (out only),
				// and the second leaves size 1 (in only, middle controller detached now). With
				// initSize 2, the single pop gets both.
				if (viewControllers.size() == 1 && viewControllers.size() == initSize - 1) {
					applyTransition(animated, false, true, true);
				} else if (viewControllers.size() == 1){
					applyTransition(animated, false, true, false);
					controller.onDetach();
				} else if (viewControllers.size() == initSize - 1){
					applyTransition(animated, false, false, true);
				} else {
					applyTransition(animated, false, false, false);
					controller.onDetach();
				}
				
				// Each step moves the display back one child and removes the popped view, so child
				// order keeps matching stack order.
				showPrevious();
				removeView(controller.getView());
			}
			
			if (viewControllers.size() > 0) {
				viewControllers.peek().onRevealed();
			}
			

			// Non-animated: onAppeared on the root, then onDisappeared and onDetach on the former
			// top.
			if (animated == false) {
				popListener.onAnimationEnd(null); 
			}
		}
		
		System.gc();
		
		//Notify listener
		notifyListener();
	}
	
	/**
	 * Calls onDetach on every controller from root to top without removing any.
	 */
	public void stopViewControllers() {
		for (int i = 0; i < viewControllers.size(); i++) {
    		viewControllers.get(i).onDetach();
    	}
	}
	
	public ViewController getCurrentViewController() {
		// Stack.peek throws EmptyStackException when the stack is empty.
		return (ViewController) getViewControllers().peek();
	}
	
	public Stack<ViewController> getViewControllers() {
		// Returns the live stack; changing it directly skips the child views and lifecycle
		// callbacks.
		return viewControllers;
	}
	
	//----------------------------------------------------------//
	//----------------- Configuration change -------------------//
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Animations are cleared first so swapping child views does not animate.
		applyTransition(false, true, true, true);
		for (int i = 0; i < viewControllers.size(); i++) {
			// The old view is read before needsViewRebuild, since a rebuild may make getView
			// return a new view.
			View oldChild = viewControllers.get(i).getView();
			if (viewControllers.get(i).needsViewRebuild(newConfig)) {
				//Properly replace the view for the associated controller
				for (int j = 0; j < getChildCount(); j++) {
					// Matches by identity and reinserts at the same index, so child order still
					// matches stack order.
					if (getChildAt(j) == oldChild) {
						removeViewAt(j);
						addView(viewControllers.get(i).getView(), j);
						break;
					}
				}
			}
		}
		// Shows the last child, the top controller's view, whatever was displayed before.
		setDisplayedChild(getChildCount() - 1);
	}
	
	//--------------------------------------------------------------//
	//----------------- Navigation container listener ---------------//
	
	/**
	 * Sets the listener notified when the container content changed
	 * @param challengeListener the listener to set
	 */
	public void setListener(ContainerListener challengeListener) {
		// Only a weak reference is kept, so the caller must hold the listener itself or
		// notifications stop once it is collected.
		this.listener = new WeakReference<ContainerListener>(challengeListener);
	}
}
