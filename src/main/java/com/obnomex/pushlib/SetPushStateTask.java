/*
 * Runs on a worker thread to switch pushes on or off for this device on the push server. The
 * requested flag picks setpushstateon or setpushstateoff as the opcode, which is sent with app and
 * device details as a query string. Only an errorCode of OK, in any case, copies the requested
 * flag into the owner, saves it and reports it to the listener if one is set.
 */
package com.obnomex.pushlib;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.DeviceInfo;
import com.obnomex.util.HttpUtils;
import com.obnomex.util.Result;

import java.net.URLEncoder;

import org.json.JSONObject;

class SetPushStateTask implements Runnable {
	final PushClient owner;
	final boolean enabled;
	final PushStateListener listener;
	
	SetPushStateTask(PushClient owner, boolean enabled, PushStateListener listener) {
		this.owner = owner;
		this.enabled = enabled;
		this.listener = listener;
	}
	
	@Override
	public void run(){
		try{
			App app = App.getInstance();

			// Without a non-empty push server URL nothing is sent, and the listener is never
			// called.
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
				String opCode = enabled ? "setpushstateon" : "setpushstateoff";

				String getParameters = "opcode=" + opCode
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
						// The requested value becomes the stored state, not a value taken from the
						// response.
						owner.pushEnabled = enabled;
						owner.save();
						// The listener runs on this worker thread, not on the caller's thread.
						if (listener != null) listener.onResult(owner.pushEnabled);
					}
				}
			}
		}
		catch(Exception e){}
	}
}
