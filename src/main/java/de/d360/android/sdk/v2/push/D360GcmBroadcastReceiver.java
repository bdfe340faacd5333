/*
 * Receives broadcasts from Google Play Services, starts D360GcmIntentService under a wake lock for
 * each D360 push not seen before, and stores any registration token carried by other broadcasts. A
 * push counts as D360 when its "d360" extra is "true", and its "senderId" extra is the key
 * MessagesQueue uses to spot repeats. A push is queued and marked processed here, before the
 * service runs, so a second delivery with the same key is reported as a duplicate instead of being
 * handled again.
 */
package de.d360.android.sdk.v2.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.d360.android.sdk.v2.D360Events;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

/**
 * Extends WakefulBroadcastReceiver.
 * In onReceive receives messages from Google Play Services and forwards D360 pushes to D360GcmIntentService.
 */
public class D360GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * True only when the extra exists and holds a non-empty string, so an empty registration_id is
	 * not treated as a registration.
	 */
	private boolean checkIfIsRegistrationMessage(final Intent intent) {
		boolean result = false;
		if(intent.hasExtra("registration_id"))
			if(D360String.isNotNullOrEmpty(intent.getStringExtra("registration_id")))
				result = true;
		return result;
	}

	private void handleRegistrationMessage(Intent intent){
		final String token = intent.getStringExtra("registration_id");
		// updateGcmRegistrationId reports whether the stored token changed; the events service
		// hears only about a new token, so repeated deliveries of the same token send nothing.
		final boolean tokenUpdated = D360SdkInternalCore.getD360SharedPreferences().updateGcmRegistrationId(token);
		if(tokenUpdated){
			D360SdkInternalCore.getEventsService().sdkPushTokenRegistration(token, GcmService.checkPlayServices(), GcmService.getPlayServicesAvailableCode(), true);
			D360Log.i(_MODULE+"handleRegistrationMessage()) "+"new token handled");
		}else{
			D360Log.i(_MODULE+"handleRegistrationMessage()) "+"handled token not changed");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        // Done first because both branches below read shared preferences, the events service or
        // the queue through the SDK core.
        D360SdkInternalCore.initFromService(context);
		
		boolean canWakeService = false;
		boolean handled = false;
		String senderId = null;
		boolean wasProcessed = false;
		
		//Check if push is from 360 platform
		if(intent != null && context != null && MessagesQueue.isD360Push(intent)){
			if(intent.hasExtra(MessagesQueue.SENDER_EXTRA_KEY)){
				senderId = intent.getStringExtra(MessagesQueue.SENDER_EXTRA_KEY);
			}
			
			// Read before any queueing, so a key that addMessageToQueue already accepted marks
			// this delivery as a repeat.
			wasProcessed = MessagesQueue.wasProcessed(intent);
		}else{
			D360Log.d(_MODULE+"onReceive()) "+"Not 360 dialog platform Push Massage");
			//check if is registration message
			if(checkIfIsRegistrationMessage(intent)){
				D360Log.i(_MODULE+"onReceive()) "+"Registration message caught. Saving registration data");
                handleRegistrationMessage(intent);
			}
		}
		
		// A D360 push without a senderId extra leaves both flags false and falls to the cancel
		// branch below.
		if(senderId != null && !wasProcessed){
			D360Log.i("" + _MODULE + "onReceive()) " + "Received senderId: " + senderId);
			canWakeService = true;
		} else if(wasProcessed){
			D360Events.getInstance().dbgDuplicatedPushReceived(senderId);
            D360Log.i(_MODULE+"onReceive()) "+"Duplicated message detected. Not processing. Reporting duplication to CRM");
			// duplicates keep the current result code
			handled = true;
		}

		if(canWakeService){
			MessagesQueue.addMessageToQueue(intent);
			ComponentName comp = new ComponentName(context.getPackageName(), D360GcmIntentService.class.getName());
			// setComponent retargets the same intent, so the service receives every original
			// extra; the service releases the wake lock through completeWakefulIntent.
			startWakefulService(context, (intent.setComponent(comp)));
			setResultCode(Activity.RESULT_OK);
		} else if(!handled) {
			// Also reached for registration messages and for D360 pushes with no senderId, not
			// only for foreign pushes.
			setResultCode(Activity.RESULT_CANCELED);
            D360Log.i(_MODULE+"onReceive()) "+ "Canceling push message. Not from D360 platform");
		}
	}

	final String _MODULE = "(D360GcmBroadcastReceiver#";
}
