/*
 * Push-message service that shows notifications with MainTabActivity as the target, the app icon
 * and the app name as title. Activities report their state through the static mark methods.
 * Notifications are enabled only while at least one tracked activity is marked active.
 */
package de.fennolia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obnomex.pushlib.PushService;

import java.util.WeakHashMap;

public class GCMIntentService extends PushService {
	
	/**
	 * Weak keys let a destroyed activity drop out once it is garbage-collected, even if
	 * forgetActivity was never called.
	 */
	private static WeakHashMap<Activity, Boolean> activeActivities = new WeakHashMap<Activity, Boolean>();
	
	public static void markActive(Activity activity){
		activeActivities.put(activity, true);
	}
	
	public static void markInactive(Activity activity){
		activeActivities.put(activity, false);
	}
	
	public static void forgetActivity(Activity activity){
		activeActivities.remove(activity);
	}
	
	
	@Override
	public void onPushMessage(String messageUrl, Intent messageIntent) {
	}

	@Override
	public Class<?> getTargetClass() {
		return MainTabActivity.class;
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_notification_icon;
	}

	@Override
	public String getAppTitle(Context forContext) {
		return forContext.getString(R.string.app_name);
	}

	@Override
	public boolean isNotificationEnabled() {
		// Example: one activity marked false and one marked true gives true; an empty map gives
		// false.
		return activeActivities.size() > 0 && activeActivities.containsValue(true);//At least 1 Activity marked active
	}

}
