/*
 * Runs on a worker thread to ask the push server whether pushes are on for this device. It appends
 * app and device details, URL-encoded, as a query string to the configured URL and fetches the
 * text. If errorCode is OK, in any case, the task stores whether state equals true in any case,
 * saves the owner and calls the listener. Any other answer, a missing server URL or any exception
 * leaves the owner unchanged, and the listener is not called.
 */
package com.obnomex.pushlib;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.DeviceInfo;
import com.obnomex.util.HttpUtils;
import com.obnomex.util.Result;

import java.net.URLEncoder;

import org.json.JSONObject;

class PushStateTask implements Runnable {
	final PushClient owner;
	final PushStateListener listener;

	PushStateTask(PushClient owner, PushStateListener listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public void run(){
		try{
			App app = App.getInstance();

			// Every link of the server-config chain must be non-null and the URL non-empty, or the
			// task ends silently.
			if(app != null 
					&& App.getInstance().getInitState() != null 
					&& App.getInstance().getInitState().getServerConfig() != null 
					&& App.getInstance().getInitState().getServerConfig().getPushServerUrl() != null 
					&& App.getInstance().getInitState().getServerConfig().getPushServerUrl().length() != 0){
				
				String iServer = App.getInstance().getInitState().getServerConfig().getPushServerUrl();
				String appId = URLEncoder.encode(AppConfig.AppConstants.getAppId());
				String udidURL = URLEncoder.encode(DeviceInfo.getInstance().getUdid());
				String os_version = URLEncoder.encode(com.obnomex.p4p.UserSession.getOsRelease());
				String appVersion = URLEncoder.encode(AppConfig.AppConstants.getAppVersion(app));
				String deviceVersion = URLEncoder.encode(com.obnomex.p4p.UserSession.getDeviceModel());
				String language = URLEncoder.encode(DeviceInfo.getLanguage());
				String country = URLEncoder.encode(DeviceInfo.getInstance().getCountry());
				String ns = AppConfig.AppConstants.NEWSSTAND ? "1" : "0";


				String getParameters = "opcode=getpushstate"
						+ "&udid=" + udidURL
						+ "&appid=" + appId
						+ "&newsstand=" + ns
						+ "&app_version=" + appVersion
						+ "&os_version=" + os_version
						+ "&device_version=" + deviceVersion
						+ "&language=" + language
						+ "&country=" + country
						+ "&os_type=android";
				
				// Parameters follow a literal question mark, so the configured URL is expected to
				// carry no query of its own.
				iServer += "?" + getParameters;
				
				Result<String> result = HttpUtils.fetchText(iServer);
				
				if(result.isSuccess()){
					String resultString = result.getValue();

					JSONObject jsonObjContent = new JSONObject(resultString);
					
					String errorCode = jsonObjContent.getString("errorCode");
					if(errorCode.equalsIgnoreCase("OK")){
						String state = jsonObjContent.getString("state");
						// Any state other than true, such as "1", counts as disabled.
						owner.pushEnabled = state.equalsIgnoreCase("true");
						owner.save();
						if (listener != null) listener.onResult(owner.pushEnabled);
					}
				}
			}
		}
		catch(Exception e){}
	}
}
