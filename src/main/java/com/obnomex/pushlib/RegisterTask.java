/*
 * Runs on a worker thread to register a push token with the push server for this device. It sends
 * the token, URL-encoded, together with app and device details as an opcode=register query string.
 * Only an errorCode of OK, in any case, stores the token in the owner and saves it. A missing
 * server URL, a failed fetch, another error code or any exception leaves the stored token as it
 * was.
 */
package com.obnomex.pushlib;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.DeviceInfo;
import com.obnomex.util.HttpUtils;
import com.obnomex.util.Result;

import java.net.URLEncoder;

import org.json.JSONObject;

class RegisterTask implements Runnable {
	final PushClient owner;
	final String token;
	
	RegisterTask(PushClient owner, String token) {
		this.owner = owner;
		this.token = token;
	}
	
	@Override
	public void run(){
		try{
			App app = App.getInstance();

			// All config links must be non-null and the URL non-empty, or nothing is sent.
			if(app != null 
					&& App.getInstance().getInitState() != null 
					&& App.getInstance().getInitState().getServerConfig() != null 
					&& App.getInstance().getInitState().getServerConfig().getPushServerUrl() != null 
					&& App.getInstance().getInitState().getServerConfig().getPushServerUrl().length() != 0){

				
				String iServer = App.getInstance().getInitState().getServerConfig().getPushServerUrl();
				String appId = URLEncoder.encode(AppConfig.AppConstants.getAppId());
				// A null token makes URLEncoder.encode throw, and the catch below then swallows
				// it.
				String tokenURL = URLEncoder.encode(this.token);
				String udidURL = URLEncoder.encode(DeviceInfo.getInstance().getUdid());
				String os_version = URLEncoder.encode(com.obnomex.p4p.UserSession.getOsRelease());
				String appVersion = URLEncoder.encode(AppConfig.AppConstants.getAppVersion(app));
				String deviceVersion = URLEncoder.encode(com.obnomex.p4p.UserSession.getDeviceModel());
				String language = URLEncoder.encode(DeviceInfo.getLanguage());
				String country = URLEncoder.encode(DeviceInfo.getInstance().getCountry());
				String ns = AppConfig.AppConstants.NEWSSTAND ? "1" : "0";
				
				String getParameters = "opcode=register" 
						+ "&token=" + tokenURL
						+ "&udid=" + udidURL
						+ "&appid=" + appId
						+ "&newsstand=" + ns
						+ "&app_version=" + appVersion
						+ "&os_version=" + os_version
						+ "&device_version=" + deviceVersion
						+ "&language=" + language
						+ "&country=" + country
						+ "&os_type=android";
				
				iServer += "?" + getParameters;
				
				Result<String> result = HttpUtils.fetchText(iServer);
				
				if(result.isSuccess()){
					String resultString = result.getValue();
					
					JSONObject jsonObjContent = new JSONObject(resultString);
					
					String errorCode = jsonObjContent.getString("errorCode");
					if(errorCode.equalsIgnoreCase("OK")){
						// Set only after the server accepts it, so a rejected or unsent token
						// never replaces the stored one.
						owner.token = token;
						owner.save();
					}
				}
			}
		}
		catch(Exception e){}
	}
}
