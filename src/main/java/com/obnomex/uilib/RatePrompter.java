/*
 * Decides when to show a rate-this-app dialog, keeping its state in static fields and in a private
 * preferences store. init must run first, because until then onAppResumed and onUserInteraction do
 * nothing. The prompt needs the current version not yet rated or declined, enough recorded resumes
 * on this version, threshold interactions counted in this process, and the time past any
 * postponement.
 */
package com.obnomex.uilib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class RatePrompter {
		
		/**
		 * Set by init; RateDialogShower reads it and leaves out the later button when it is zero
		 * or less.
		 */
		static long intervalMs;
		
		/**
		 * alreadyConsumed starts true, so nothing can prompt before init reads the stored state.
		 */
		private static boolean started= false, eligible= false, alreadyConsumed= true;
		
		private static long allowTimeMs= 0;
		/**
		 * interactionCount lives only in memory and restarts at 0 with each process; the other
		 * three are set by init.
		 */
		private static int interactionCount= 0, threshold= Integer.MAX_VALUE, requiredInteractions= 0, promptCount= 0;
		
		/**
		 * Returns 0 if the package lookup throws.
		 */
		public static int getVersionCode(Context context) {
			
			int retCode= 0;
			
			try {
				
				retCode= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			}
			catch(Throwable err) {
				
			}
			
			return retCode;
		}
		
		private static int getIntPref(Context context, String key, int defVal) {
			
			return context.getSharedPreferences("rpspstore", Context.MODE_PRIVATE).getInt(key, defVal);
		}
		
		private static long getLongPref(Context context, String key, long defVal) {
			
			return context.getSharedPreferences("rpspstore", Context.MODE_PRIVATE).getLong(key, defVal);
		}

		/**
		 * Stores the running version code as lpvc, marks the prompter eligible and adds one to the
		 * stored pcinvc count; it does nothing before init.
		 */
		public static void onAppResumed(Activity context) {
			
			if(started) {
				
				putIntPref(context, "lpvc", getVersionCode(context));
				
				eligible= true;
				
				promptCount= getIntPref(context, "pcinvc", 0);
				promptCount++;
				
				putIntPref(context, "pcinvc", promptCount);
			}	
		}
		
		public static void initWithDefaults(Activity context, int _threshold, long _showIntervalMs) {
			
			init(context, _threshold, _showIntervalMs, 1);
		}
		
		/**
		 * Only the first call takes effect, because started stays true afterwards. A threshold
		 * below 1 becomes 1, so init(ctx, 0, ms, 1) still needs one interaction.
		 */
		public static void init(Activity context, int _threshold, long _showIntervalMs, int _requiredInteractions) {
			
			if(!started) {
				
				threshold= _threshold < 1 ? 1 : _threshold;
				intervalMs= _showIntervalMs;
				requiredInteractions= _requiredInteractions;
				
				int currentVC= getVersionCode(context);
				int consumedVC= getIntPref(context, "consumedVC", -1);
				int lpvc= getIntPref(context, "lpvc", -1);
				promptCount= getIntPref(context, "pcinvc", 0);
				
				// A stored consumedVC equal to the running version means this version was already
				// rated or declined; after an update the codes differ and prompting can start
				// again.
				alreadyConsumed= currentVC == consumedVC;
				// On the first run of a new version lpvc still holds the old code, so eligible is
				// false and the stored pcinvc count is reset to 0 for the new version;
				// requiredInteractions of 0 bypasses this check.
				eligible= (currentVC == lpvc) || (requiredInteractions == 0);
				if(!eligible) {
					
					putIntPref(context, "pcinvc", 0);
				}

				// A stored 0 means no postponement is pending.
				allowTimeMs= getLongPref(context, "timeToAllowMs", 0);
				
				started= true;
			}
		}
		
		/**
		 * Example: with threshold 3 and requiredInteractions 1, after one resume on this version
		 * the third call here shows the prompt if the time is past allowTimeMs. The count stays at
		 * or above the threshold, so each later call shows the prompt again while the time allows
		 * and the version is not consumed.
		 */
		public static void onUserInteraction(Activity context) {
			
			if(started) {
				
				if(!alreadyConsumed) {
					
					if(eligible && promptCount >= requiredInteractions) {
					
						interactionCount= interactionCount+1;
						Log.i("rate", "onUserInteractionCount="+interactionCount);
						
						if(interactionCount >= threshold) {
							
							if(System.currentTimeMillis() > allowTimeMs)
								showRatePrompt(context);
						}
					}
				}
			}
		}
		
		/**
		 * commit writes synchronously, so the value is stored before the method returns.
		 */
		private static void putIntPref(Context context, String key, int value) {
			
			SharedPreferences.Editor e= context.getSharedPreferences("rpspstore", Context.MODE_PRIVATE).edit();
			e.putInt(key, value);
			e.commit();
		}
		
		private static void putLongPref(Context context, String key, long value) {
			
			SharedPreferences.Editor e= context.getSharedPreferences("rpspstore", Context.MODE_PRIVATE).edit();
			e.putLong(key, value);
			e.commit();
		}
		
		/**
		 * The dialog is built and shown on the activity's UI thread.
		 */
		private static void showRatePrompt(Activity context) {
			
			context.runOnUiThread(new RateDialogShower(context));
		}
		
		/**
		 * Opens the store listing through a market URI for this package. If startActivity throws,
		 * markConsumed is skipped and the error is swallowed, so the prompt can come back.
		 */
		static void openStore(Activity context) {
			
			try {
				
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getPackageName())));
				
				markConsumed(context);
			}
			catch(Throwable err) {
				
			}
		}
		
		static void postponePrompt(Activity context) {

			// Example: an interval of 86400000 ms allows the next prompt one day from now; the
			// time is saved so that init restores it after a restart.
			allowTimeMs= System.currentTimeMillis()+intervalMs;
			
			putLongPref(context, "timeToAllowMs", allowTimeMs);
		}
		
		static void declineRating(Activity context) {
			
			markConsumed(context);
		}
		
		/**
		 * Records the running version code as consumed and clears any postponement, so a later
		 * version can prompt without waiting.
		 */
		private static void markConsumed(Activity context) {
			
			alreadyConsumed= true;
			
			putIntPref(context, "consumedVC", getVersionCode(context));
			putLongPref(context, "timeToAllowMs", 0);
		}
	}
