/*
 * Tracks, in one process-wide instance, which activities are visible, hidden or destroyed, along
 * with window focus and a deeplink flag, to decide whether the app is in the foreground. Callers
 * report each activity through the three setActivity* methods. Entries are keyed by the activity's
 * toString, and destroyed ones are removed. The app counts as foreground while any tracked
 * activity is visible or the window has focus, and a check that finds no visible activity clears
 * the deeplink flag.
 */
package de.d360.android.sdk.v2.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class ApplicationState {
	
	/**
	 * The holder class defers creating the instance until getInstance first runs, and JVM class
	 * initialization makes that creation happen once.
	 */
	private static class InstanceHolder {
		private static ApplicationState instance = new ApplicationState();
	}
	
	public static final String VALUE_VISIBLE = "visible";
	public static final String VALUE_HIDDEN = "background";
	public static final String VALUE_DESTROYED = "destroyed";
	
	/**
	 * Static, so it is shared beyond the instance; it records the last non-destroyed state
	 * reported for any activity and starts as destroyed.
	 */
	protected static String previousState = ApplicationState.VALUE_DESTROYED;
	protected boolean hasFocus = false;
	protected Map<String, String> activities = new HashMap<String, String>();
	protected boolean isDeeplinkExecuted = false;
	
	ApplicationState () { };
	
	private String getActivityName (Activity activity) {
		return (activity != null ? activity.toString() : null);
	}
	
	public static ApplicationState getInstance() {
		return InstanceHolder.instance;
	}
	
	public static String getPreviousState() {
		return ApplicationState.previousState;
	}
	
	/**
	 * A visible or hidden state overwrites that activity's entry and updates previousState. A
	 * destroyed state only removes an existing entry and leaves previousState alone, and a null
	 * activity is ignored.
	 */
	private synchronized void setActivity(Activity activity, String state) {
    	String className = this.getActivityName(activity);
    	
    	if (className != null && !state.equals(ApplicationState.VALUE_DESTROYED)) {
    		this.activities.put(className, state);
			ApplicationState.previousState = state;
    	} else
    	if (className != null && this.activities.containsKey(className) && state.equals(ApplicationState.VALUE_DESTROYED)) {
			this.activities.remove(className);
    	}
	}
	
	/**
	 * Side effect: when no activity is visible, the deeplink flag is reset to false.
	 */
	protected boolean appIsVisible() {
		boolean appIsVisible = this.activities.containsValue(ApplicationState.VALUE_VISIBLE);
		if (!appIsVisible) {
			this.setDeeplinkExecuted(false);
		}
		return appIsVisible;
	}
	
	public boolean getDeeplinkExecuted() {
		return this.isDeeplinkExecuted;
	}

	/**
	 * Reads Settings.System below API 17 and Settings.Global from 17 on. A missing application
	 * context makes the result false, and one of the two branches always overwrites the true
	 * initial value.
	 */
	@SuppressLint("NewApi")
	public boolean isAirplaneModeOn() {
		boolean airplaneModeIsOn = true;
		
		int apiVersion = Build.VERSION.SDK_INT;
		
		if (
			D360SdkInternalCore.getApplicationContext() != null &&
			(
				(
					apiVersion < 17 &&
					Settings.System.getInt(
						D360SdkInternalCore.getApplicationContext().getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 
						0
					) > 0
				)
				||
				(
					apiVersion >= 17 &&
					Settings.Global.getInt(
						D360SdkInternalCore.getApplicationContext().getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON, 
						0
					) > 0
				)
			)
		) {
			airplaneModeIsOn = true;
		} else {
			airplaneModeIsOn = false;
		}

		D360Log.i("(ApplicationState#isAirplaneModeOn()) Value: " + String.valueOf(airplaneModeIsOn));
		
		return airplaneModeIsOn;
	}
	
	/**
	 * appIsVisible runs first, so its deeplink reset happens on every call. Focus alone is enough,
	 * so an app whose activities are all hidden still counts as foreground while hasFocus is true.
	 */
	public boolean isApplicationInForeground() {
		return this.appIsVisible() || this.hasFocus;
	}
	
	public void setActivityDestroyed(Activity activity) {
		this.setActivity(activity, ApplicationState.VALUE_DESTROYED);
	}
	
	public void setActivityHidden(Activity activity) {
		this.setActivity(activity, ApplicationState.VALUE_HIDDEN);
	}
	
	public void setActivityVisible(Activity activity) {
		this.setActivity(activity, ApplicationState.VALUE_VISIBLE);		
	}
	
	public void setDeeplinkExecuted(boolean isDeeplinkExecuted) {
		this.isDeeplinkExecuted = isDeeplinkExecuted;
	}
	
	public void setWindowFocus(boolean windowIsInFocus) {
		this.hasFocus = windowIsInFocus;
	}

}
