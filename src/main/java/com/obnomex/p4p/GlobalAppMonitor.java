/*
 * Tracks how many components of the app are running, using broadcasts kept inside the app's own
 * package, and reports when the app first starts. Components call notifyComponentStart and
 * notifyComponentStop from their lifecycle methods, and each call sends an intent with an action
 * built from the package name. The single receiver registered by init updates the shared count,
 * calls App.onAppStart on the first start, and starts a MonitorTimeoutThread when the count is
 * zero or below. init must run before any broadcast is sent, or no receiver is registered to hear
 * it.
 */
package com.obnomex.p4p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

//log app started when 1+ components started
//log app stopped when 0 components started (delayed by MonitorTimeoutThread)

public class GlobalAppMonitor extends BroadcastReceiver {
	private static final String logTag = GlobalAppMonitor.class.getSimpleName();
	public static int delayMillis = 10000;

	/**
	 * Cleared on the first start broadcast so onAppStart runs once; nothing in this class sets it
	 * back to true.
	 */
	boolean appStartPending = true;
	int activeComponentCount = 0;
	
	/**
	 * The single receiver created by init; the static reference keeps it reachable.
	 */
	private static GlobalAppMonitor instance;
	private static Context appContext;
	

	/**
	 * Needs appContext to be set already, which init does before calling this constructor;
	 * registering on the application context ties the receiver to the process rather than to one
	 * activity.
	 */
	protected GlobalAppMonitor() {
		appContext.registerReceiver(this, buildFilter());
	}

	private IntentFilter buildFilter() {
		return new IntentFilter(getActionName(appContext));
	}

	public static void init(Context context) {
		if (appContext == null)
			appContext = context.getApplicationContext();
		
		if (instance == null)
			instance = new GlobalAppMonitor();
	}
	
	public static void notifyComponentStart(Context context) {
		Intent intent = createActionIntent(context);
		intent.putExtra("componentStart", true);
		context.sendBroadcast(intent);
	}
	
	public static void notifyComponentStop(Context context) {
		Intent intent = createActionIntent(context);
		intent.putExtra("componentStop", true);
		context.sendBroadcast(intent);
	}
	
	private static String getActionName(Context context) {
		return context.getPackageName() + ".GlobalAppMonitor";
	}
	
	/**
	 * setPackage limits delivery to receivers in this app's own package, and the action matches
	 * the one in buildFilter.
	 */
	private static Intent createActionIntent(Context context) {
		Intent intent = new Intent(getActionName(context));
		intent.setPackage(context.getPackageName());
		return intent;
	}
	

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			
			// Example: start, start, stop leaves the count at 1; one more stop brings it to 0,
			// which starts a timeout thread below.
			if (intent.getBooleanExtra("componentStart", false)) {
				activeComponentCount++;
				
				if (appStartPending && activeComponentCount > 0) {
					appStartPending = false;
					App.getInstance().onAppStart();
				}
			
			} else if (intent.getBooleanExtra("componentStop", false)) {
				activeComponentCount--;
			}
		
		} catch (Throwable e) {
			//errors are dropped, the count is still logged and checked below
		}

		Log.i(logTag, "activeCmpCount: " + activeComponentCount);
		
		// Every broadcast that leaves the count at 0 or below starts another thread, including a
		// stop that drives the count negative.
		if (activeComponentCount <= 0) { //check again soon
			new MonitorTimeoutThread(this).start(); //start stop check thread
		}
	}
	
	
	
}
