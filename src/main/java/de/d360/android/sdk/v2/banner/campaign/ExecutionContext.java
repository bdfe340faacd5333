package de.d360.android.sdk.v2.banner.campaign;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

/**
 * Context in which a campaign is executed<br/><br/>
 * 
 * Execution Context contains all information, e.g. Activity and root view
 * container, to execute a campaign. When you create a Execution Context take
 * care, every information is filled in with correct object.<br/><br/>
 * 
 * For example, if you execute a Campaign inline your Activity the Execution-Context
 * attribute "mActivity" is the current Activity.
 */
public class ExecutionContext {

	/** Represents the current Activity */
	private Activity      mActivity         = null;

	/**
	 * Container where to inject a Campaign View
	 */
	private ViewGroup     mRootViewContainer = null;

	/** Reference to the displayed Fragment */
	private Fragment      mViewFragment      = null;

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	public ExecutionContext(Activity activity) {
		// The root container stays null here, so Dispatcher.execute() can only show full-screen
		// banners for this context.
		setContextActivity(activity);
	}

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param rootViewContainer
	 */
	public ExecutionContext(Activity activity, ViewGroup rootViewContainer) {
		setContextActivity(activity);
		// Inline display in Dispatcher.execute() needs both the activity and the root container to
		// be non-null.
		setRootViewContainer(rootViewContainer);
	}

	public Activity getContextActivity() {
		return mActivity;
	}

	public ViewGroup getRootViewContainer() {
		return mRootViewContainer;
	}

	/**
	 * This is null unless setViewFragment() was called, because no constructor sets it.
	 */
	public Fragment getViewFragment() {
		return mViewFragment;
	}

	public void setContextActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setRootViewContainer(ViewGroup rootView) {
		this.mRootViewContainer = rootView;
	}

	public void setViewFragment(Fragment viewFragment) {
		this.mViewFragment = viewFragment;
	}
}
