package com.obnomex.pushlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obnomex.p4p.AppConfig;

import org.json.JSONObject;

/**
 * Base service for push messages. Subclasses supply the icon, the target activity, the title and
 * whether the standard notification is suppressed.
 */
public abstract class PushService extends GCMBaseIntentService {
	
	/**
	 * Every notification uses this one id, so each new push replaces the previous one and
	 * cancelNotification removes whichever is showing.
	 */
	private static int notificationId = 124;
	
	public static void register(Context context){
		// Registration runs only when a sender id is configured. A null or empty id makes this a
		// no-op.
		if(AppConfig.AppConstants.SENDER_ID != null && AppConfig.AppConstants.SENDER_ID.length() > 0){
			// Every Throwable is swallowed, so a failed registration leaves no trace.
			try{
				GCMRegistrar.a(context);
				GCMRegistrar.b(context);
				
				final String regId = GCMRegistrar.e(context);
				
				if (regId.equals("")) {
		            // Registers the device with GCM.
		            GCMRegistrar.a(context, AppConfig.AppConstants.SENDER_ID);
		        } else {
		            // Device is already registered on GCM, send the id to the push server.
		            if (PushClient.getInstance() != null){
		            	// The token is dropped if PushClient.init has not run yet.
		            	PushClient.getInstance().registerToken(regId);
		            }
		        }
			}
			catch(Throwable t){
			}
		}
    }
	
	public static void cancelNotification(Context context){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.cancel(notificationId);
	}
	
	public PushService(){
		// The sender id is read once, when the service is constructed.
		super(AppConfig.AppConstants.SENDER_ID);
	}
	
	/**
	 * Abstract method. 
	 * Called for every received push message.
	 * @param msg -> message of the push
	 * @param originalIntent -> Original intent
	 * **/
	public abstract void onPushMessage(String msg, Intent originalIntent);
	
	/**
	 * Abstract method. 
	 * Called when notification is received.
	 * @return  int -> icon resource of the notification
	 * **/
	public abstract int getIconResId();
	
	/**
	 * Abstract method. 
	 * Called when notification is received.
	 * @return  Class<?> -> activity that needs to open on notification tap
	 * **/
	public abstract Class<?> getTargetClass();
	
	/**
	 * Creates the intent that is opened when the notification is selected.
	 * default implementation uses getTargetClass to create intent.
	 * Can be modified to create custom intent.
	 * @return  Intent -> Intent that needs to open on notification tap
	 * **/
	public Intent createIntent(Context context, Intent originalPush){
		return new Intent(context, getTargetClass());
	}
	
	/**
	 * Abstract method. 
	 * Returns application title, or null to show the message alone.
	 * Called when notification is received.
	 * **/
	public abstract String getAppTitle(Context context);
	
	/**
	 * Flag to enable/disable showing own push notifications.
	 * When true, no standard notification is shown.
	 * **/
	public abstract boolean isNotificationEnabled();
	
	/**
	 * Allows to set default message
	 * Default implementation -> returns null
	 * **/
	protected String getDefaultMessage(){
		return null;
	}
	
	@Override
	protected void b(Context context, String value) {
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		// Lookup order is the "message" extra, then getDefaultMessage, then the "alert" field of
		// the JSON in the "apps" extra. An empty "message" extra counts as missing.
		String message = intent.getStringExtra("message");
		
		if (message == null || message.length() == 0){
			message = getDefaultMessage();
		}
		
		if (message == null){
			// An absent or malformed "apps" extra is ignored and leaves message null.
			String apsString = intent.getStringExtra("apps");
			try {
				JSONObject apsJSON = new JSONObject(apsString);
				if (apsJSON != null){
					message = apsJSON.optString("alert", null);
					
					apsJSON.optInt("content-available", 0);
				}
			}
			catch (Throwable ignored){}
		}
		
		// Show standard notification
		if (isNotificationEnabled() == false && message != null){
			try {
				
				String appName = getAppTitle(context);
		
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				// Title "News" and message "Hi" give "News: Hi". A null title gives just the
				// message.
				String tickerText = appName != null ? appName + ": " + message : message;
				
				long when = System.currentTimeMillis();
				Notification notification = new Notification(getIconResId(), tickerText, when);
				
				Intent notificationIntent = createIntent(context, intent);
				// All push extras are copied onto the launch intent, so the target activity can
				// read the original payload.
				notificationIntent.putExtras(intent);
				
				// The constant request code with FLAG_UPDATE_CURRENT reuses a single
				// PendingIntent. Its extras are overwritten by the latest push.
				PendingIntent mClickPushPendingIntent = PendingIntent.getActivity(context, -1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
				notification.when = System.currentTimeMillis();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				
				notification.setLatestEventInfo(context, appName, message, mClickPushPendingIntent);
				
				notificationManager.notify(notificationId, notification);
			}
			catch(Exception e){
				// A display failure is only logged. onPushMessage is still called.
				Log.e("GCMBaseIntentService", "Error showing push notification!" , e);
			}
		}
		
		// Called for every push, even when message is null or the notification failed.
		onPushMessage(message, intent);
	}
	
	// Registration id received: pass it on to the push server.
	@Override
	protected void c(Context context, String registrationId) {
		if (PushClient.getInstance() != null){
			PushClient.getInstance().registerToken(registrationId);
		}
	}
	
	@Override
	protected void d(Context context, String value) {
	}
	
}
