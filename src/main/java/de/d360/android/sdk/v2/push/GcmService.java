/*
 * Registers the device for Google Cloud Messaging and reports the outcome to the SDK's events
 * service. dispatchRegistrationService only starts D360RequestService with the "gcm:register"
 * action; registerDeviceInService does the work synchronously, asking for a token at most once per
 * 24 hours and only when an app instance id is already stored, then saving the token and reporting
 * it if it changed. The Play Services status helpers serve this class and the broadcast receiver.
 * The GoogleCloudMessaging instance is created once and kept in a static field.
 */
package de.d360.android.sdk.v2.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.d360.android.sdk.v2.net.D360RequestService;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.io.IOException;

public class GcmService {

	public static final String
		INTENT_ACTION = "gcm:register";

	/**
	 * Compared with times in seconds, so it is 86,400 rather than milliseconds.
	 */
	private static final long reRegisterTime = 24 * 3600; // 24h in seconds
	
	private static GoogleCloudMessaging gcm = null;
	/**
	 * Set only by the constructor, and only when an application context exists.
	 */
	private static Context context = null;
	
	//constructor
	public GcmService()
	{
		if(D360SdkInternalCore.getApplicationContext() != null)
			context = D360SdkInternalCore.getApplicationContext();
	}
	
	/**
	 * Returns false only when a stored registration time lies within the last 24 hours; registered
	 * at 1,000 s with the clock at 5,000 s gives 1,000 + 86,400 > 5,000 and 1,000 < 5,000, so no
	 * new registration. A stored time equal to or ahead of the clock leaves it true, as does a
	 * missing preference store or time.
	 */
	private static boolean canReRegister(){
		
		boolean result = true;
		
		if(D360SdkInternalCore.getD360SharedPreferences() != null && D360SdkInternalCore.getD360SharedPreferences().hasGcmRegistrationTime()){
			long registrationTime = D360SdkInternalCore.getD360SharedPreferences().getGcmRegistrationTime();
			long currentTime = System.currentTimeMillis() / 1000; //getting time in seconds
			if( (registrationTime + reRegisterTime) > currentTime ){
				if(registrationTime < currentTime)
				result = false;
			}
		}
		
		return result;
	}
	
	public static boolean checkPlayServices(){
		// Check device for Play Services APK.
		int status = getPlayServicesAvailableCode();
		// SERVICE_VERSION_UPDATE_REQUIRED also counts as available, so an outdated Play Services
		// install still reports true.
		return ( (status == ConnectionResult.SUCCESS || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) );
	}
	
	public static void dispatchRegistrationService()
	{
		if(D360SdkInternalCore.getApplicationContext() != null) { //register gcm
			Intent intent = new Intent(D360SdkInternalCore.getApplicationContext(), D360RequestService.class);
			intent.putExtra("action", INTENT_ACTION);
			D360SdkInternalCore.getApplicationContext().startService(intent);
		}
	}
	
	/**
	 * Looks up the google_play_services_version integer resource by name in the app's package;
	 * returns 0 when there is no context, when getIdentifier finds no such resource, or when it
	 * cannot be read as an integer.
	 */
	public static int getGooglePlayServicesVersion(){
		int result = 0;
		final String GOOLE_PLAY_SERVICES_VERSION_INTEGER_VALUE = "google_play_services_version";
		int googlePlayServicesVersionId = 0;
		if(D360SdkInternalCore.getApplicationContext()!=null)
			googlePlayServicesVersionId = 
					D360SdkInternalCore.getApplicationContext()
					.getResources()
					.getIdentifier(GOOLE_PLAY_SERVICES_VERSION_INTEGER_VALUE, "integer", D360SdkInternalCore.getApplicationContext().getPackageName());
		if(googlePlayServicesVersionId > 0){
			try{
				result = D360SdkInternalCore.getApplicationContext().getResources().getInteger(googlePlayServicesVersionId);
			}catch(ClassCastException e){
			    D360Log.e(_MODULE+"getGooglePlayServicesVersion()) "+"Error: I can't access "+GOOLE_PLAY_SERVICES_VERSION_INTEGER_VALUE+" integer XML value");
			}
		}
		return result;
	}
	
	public static int getPlayServicesAvailableCode(){
		// Kept as SERVICE_MISSING when the availability check throws, so a failed check reads the
		// same as missing services.
		int result = ConnectionResult.SERVICE_MISSING;
		// Reported as missing when the availability check fails
		
		try{
			result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(D360SdkInternalCore.getApplicationContext());
		}catch(Exception e){
			D360Log.e(_MODULE+"getPlayServicesAvailableCode()) "+"isGooglePlayServicesAvailable failed");
		}
		
		return result;
	}

	public static void registerDeviceInService(){
		
		final boolean playServicesOk = checkPlayServices();
		
		String senderId = D360SdkInternalCore.getGcmSender();
		boolean canReRegister = canReRegister();//It will send to Google only once per 24h
		
		boolean duplicate = false;
		
		// duplicate is true only when context, preferences and events service are all present and
		// an app instance id is stored; without it no token is requested at all.
		if( D360SdkInternalCore.getApplicationContext()!=null &&  D360SdkInternalCore.getD360SharedPreferences()!=null && D360SdkInternalCore.getEventsService() != null) duplicate = D360SdkInternalCore.getD360SharedPreferences().hasAppInstanceId();
		
		String token = null;
		
		if (gcm == null)
		{
			// Created lazily and kept in the static field across calls.
			gcm = GoogleCloudMessaging.a(D360SdkInternalCore.getApplicationContext());
		}
		
		if (duplicate == true && gcm != null && senderId != null && canReRegister)
		{
			try {
				token = gcm.a(senderId);
			} catch (IOException ex) {
				D360Log.e(_MODULE+"registerDeviceInService()) "+ "IO Error while registering device in GCM service");
				// IO failures report internal-04 and other exceptions internal-05; token then
				// stays null, so the branch below also reports internal-02 for the same attempt.
				D360SdkInternalCore.getEventsService().dbgPushServiceRegistrationFailed(
						"internal-04", "Registration failed. IOException with message: "+ex.getMessage());
			} catch (Exception ex) {
				D360Log.e(_MODULE+"registerDeviceInService()) "+ "General exception caught while registering device in GCM service. Exception of class: "+ex.getClass().getName()+" with message: "+ex.getMessage());
				D360SdkInternalCore.getEventsService().dbgPushServiceRegistrationFailed(
						"internal-05", "Registration failed. General exception with message: "+ex.getMessage());
			}
		}


		if (token != null) {
			boolean tokenUpdated = D360SdkInternalCore.getD360SharedPreferences().updateGcmRegistrationId(token);
			if(tokenUpdated){
				// The Play Services status is read again here, while playServicesOk was taken at
				// the start of the call.
				D360SdkInternalCore.getEventsService().sdkPushTokenRegistration(token, playServicesOk, getPlayServicesAvailableCode(), true);
				D360Log.i(_MODULE+"registerDeviceInService()) "+"new token registered");
			}else{
				D360Log.i(_MODULE+"registerDeviceInService()) "+"token not changed");
			}

		}else{
			if (senderId == null){
                D360SdkInternalCore.getEventsService().dbgPushServiceRegistrationFailed("internal-03", "There is no senderId value set by developer");
            }else if(!canReRegister){
				D360Log.i(_MODULE+"registerDeviceInService()) "+"GCM registration not processed - too early from last registration");
			}else {
                // Also reached when no request was made because no app instance id was stored.
                D360SdkInternalCore.getEventsService().dbgPushServiceRegistrationFailed("internal-02", "GCM registration failed. Reason unknown");
            }
		}
	}

	private static final String
		_MODULE = "(GcmService#";
}
