/*
 * Finds the running-process entry whose pid equals this process's own pid, returning null when
 * none matches or when any step throws.
 */
package com.obnomex.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

	public ProcessUtils() {
		super();
	}

	public static ActivityManager.RunningAppProcessInfo findCurrentProcessInfo(final Context ctx) {
		ActivityManager.RunningAppProcessInfo ret = null;
		
		try {
			final int pid = android.os.Process.myPid();
			final ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();			
			// A null list from getRunningAppProcesses throws here and is caught, giving null.
			for (ActivityManager.RunningAppProcessInfo p : list) {
				if (p.pid == pid) {
					ret = p;
					break;
				}
			}
		} catch (Throwable t) {
			//Leave null
		}
		
		return ret;
	}
}
