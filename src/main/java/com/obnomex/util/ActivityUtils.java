/*
 * Reports whether an activity class is registered for the app by asking the package manager for
 * its ActivityInfo; any throwable from the lookup yields false.
 */
package com.obnomex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ActivityUtils {
	
	public static boolean isActivityDeclared(final Context ctx, final Class<?> activityClasz) {
		boolean ret = false;
		
		Context appCtx = ctx.getApplicationContext();
		ComponentName componentName = new ComponentName(appCtx, activityClasz); 
		
		try {
			appCtx.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
			ret = true;
		} catch (Throwable t) {
			//Leave false
		}
		
		return ret;
	}
}
