/*
 * Processes, on the service's worker thread, the pushes the broadcast receiver hands over. It logs
 * their extras, removes them from MessagesQueue, and forwards the "actions" JSON together with its
 * campaign context to D360RequestService. The version of the latest D360 push is kept in a static
 * field that getVersion exposes. The receiver's wake lock is released through
 * completeWakefulIntent once a D360 push with a non-empty extras bundle has been handled.
 */
package de.d360.android.sdk.v2.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.d360.android.sdk.v2.net.D360RequestService;
import de.d360.android.sdk.v2.parsers.PushActionsNormalizer;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends IntentService. In onHandleIntent receives from D360GcmBroadcastReceiver messages from Google Play Services. Responsible for fetching messages payload. 
 */
public class D360GcmIntentService extends IntentService {

	/**
	 * Overwritten by each D360 push, so it holds the version of the most recently handled one, or
	 * null when that push carried none.
	 */
	private static String version = null;
	private static String notificationId = null;

	public D360GcmIntentService(){
		// The superclass takes this string as its worker thread name, here the configured GCM
		// sender value.
		super(D360SdkInternalCore.getGcmSender());
	}
	
	public static String getNotificationId(){
		return notificationId;
	}
	
	public static String getVersion(){
		return version;
	}
	
	/**
	 * Launch type key.
	 */
	public static final String LAUNCH_TYPE_STRING = "LAUNCH_TYPE";
	
	/**
	 * Sending actions to API
	 * @param extras
	 */
	private void parseActions(Bundle extras){

		final String _JSON_EXCEPTION = "Invalid actions payload!";
		// Stays null for an empty actions string and for malformed JSON, which is only logged, so
		// in both cases nothing is sent.
		JSONArray jsonActions = null;
		JSONObject context = new JSONObject();
		
		//Handling actions
		String senderId = null;
		String campaignId = null;
		String campaignStepId = null;
		
		if(extras != null){
			String jsonString = extras.getString("actions");
			if (jsonString != null) {
				try {
					jsonActions = !jsonString.isEmpty() ? new JSONArray(jsonString) : null;
				} catch (JSONException e) {
					D360Log.e(_MODULE+"parseActions()) "+_JSON_EXCEPTION);
				}
			}
			senderId = extras.containsKey("senderId") ? extras.getString("senderId") : null;
			campaignId = extras.containsKey("campaignId") ? extras.getString("campaignId") : null;
			campaignStepId = extras.containsKey("campaignStepId") ? extras.getString("campaignStepId") : null;
		}
		
		if(jsonActions != null){
			try {
				// Builds the context sent along with the actions, for example
				// {"source":"push","senderId":"s1","campaignId":"c2"}; a null id passed to put
				// removes that key rather than storing it.
				context.put("source", "push");
				context.put("senderId", senderId);
				context.put("campaignId", campaignId);
				context.put("campaignStepId", campaignStepId);
				if (extras.containsKey("version")) {
					context.put("version", extras.getString("version"));
				}
			} catch (JSONException e) {	}
			
			// The normalizer gets the same context object that is serialized below, and its
			// returned array replaces the parsed one.
			jsonActions = PushActionsNormalizer.normalize(jsonActions, context);
			
			final Intent intent = new Intent(D360SdkInternalCore.getApplicationContext(), D360RequestService.class);
			intent.setAction("parse:actions");
			intent.putExtra("actions", jsonActions.toString());
			// Both are passed as strings because JSON objects cannot be put into an intent as
			// extras.
			intent.putExtra("context", context.toString());
			D360SdkInternalCore.getApplicationContext().startService(intent);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent){
		
		// isD360Push only reads the intent's extras, so it does not depend on the context set
		// next.
		boolean isD360Push = MessagesQueue.isD360Push(intent);

        // parseActions later starts D360RequestService through this application context.
        D360SdkInternalCore.setApplicationContext(this);
		final Bundle extras = intent.getExtras();
		if(extras != null ){
			for(String key: extras.keySet()){
				if(extras.get(key) != null){
					D360Log.i(_MODULE+"onHandleIntent()) "+key+": "+extras.get(key).toString());
				}
			}
		}else{
			D360Log.e(_MODULE+"onHandleIntent()) "+"no extras");
		}
	
		if (!isD360Push) {
			D360Log.i(_MODULE+"onHandleIntent()) "+ "Received push not from 360 Dialog platform. Not parsing");
		} else {
			final String senderId = MessagesQueue.getSenderId(intent);
			version = MessagesQueue.getVersion(intent);
			
	        Bundle bundle = intent.getExtras();
	        	        
	        GoogleCloudMessaging gcm = GoogleCloudMessaging.a(this);
	        // The returned string is compared with three message types; any other value skips
	        // processing but still reaches the wake lock release below.
	        String messageType = gcm.a(intent);
	        if(bundle != null && !bundle.isEmpty()){
	        	if ("send_error".equals(messageType)) {
	        		D360Log.e(_MODULE+"onHandleIntent()) "+"Message type send error received from GCM");
	        	} else if ("deleted_messages".equals(messageType)) {
	        		D360Log.e(_MODULE+"onHandleIntent()) "+"Message deleted error received from GCM");
	        	} else if ("gcm".equals(messageType)) {
	        		try {
						// Removes the key from the queue but leaves it in the processed set, so
						// later deliveries with the same key still count as duplicates.
						MessagesQueue.popMessageFromQueue(senderId);
						parseActions(bundle);
					} catch(Exception e) {
						D360Log.e(_MODULE+"onHandleIntent()) " + "Exception while getting push data: "+e.getMessage()+ " ("+ e.getClass() + ")");
					}  
	        	}
	        	D360GcmBroadcastReceiver.completeWakefulIntent(intent);
	        }
		}
	}
	
	final String _MODULE = "(D360GcmIntentService#";

}
