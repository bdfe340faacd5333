/*
 * Obtains and caches a bearer access token and uses it to fetch JSON over HTTP. A single instance
 * held by the application stores the token in slot 1 and its expiry in slot 2 of the inherited
 * store. A response judged unauthorized clears the token. On a first attempt that began with a
 * valid token, this also requests a new token and retries once.
 */
package de.fennolia.android.model;

import android.util.Base64;

import com.obnomex.util.HttpUtils;
import com.obnomex.util.PersistentStore;
import com.obnomex.util.Result;

import de.fennolia.android.ABApp;
import de.fennolia.android.AppConfig;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthClient extends PersistentStore {

	private String accessToken;
	private Date tokenExpiry;
	
	public static Result<String> fetchJson(String url) {
		AuthClient newsCache = ABApp.getInstance2().getNewsCache();
		Result<String> result;
		// With a valid cached token, a rejected response may lead to one refresh and retry.
		// Otherwise a fresh token is requested up front and no retry follows.
		if(newsCache.hasValidToken()) {
			result = fetchWithToken(url, true);
		} else {
			newsCache.requestToken();
			result = fetchWithToken(url, false);
		}
		return result;
	}

	private static Result<String> fetchWithToken(String url, boolean fetchTokenOnFailure) {
		AuthClient newsCache = ABApp.getInstance2().getNewsCache();
		HashMap<String, String> headers = new HashMap<String, String>();
		// Without a token the request carries no Authorization header.
		if(newsCache.accessToken!=null && newsCache.accessToken.length()>0) {
			byte[] authKey = null;
			try {
				authKey = newsCache.accessToken.getBytes("UTF-8");
			} catch (UnsupportedEncodingException ex) {
				
			}
			// Base64.DEFAULT ends its output with a line break, hence the trim before building the
			// header value.
			String authStr = "Bearer " + Base64.encodeToString(authKey, Base64.DEFAULT).trim();
			headers.put("Authorization", authStr);
		}
		Result<String> resp = HttpUtils.fetchTextWithHeaders(url, headers);
		// Only a successful transport result is inspected. Passing false on the retry limits the
		// recursion to one extra request.
		if (resp.isSuccess() && !isValidResponse(resp)) {
			newsCache.storeToken(null, null);
			if(fetchTokenOnFailure) {
				if(newsCache.requestToken()) {
					resp = fetchWithToken(url, false);
				}
			}
		}
		return resp;
	}
	
	public AuthClient(String key, byte[] blob) {
		super(key, blob);
	}

	@Override
	public synchronized boolean load() {
		boolean result = super.load();
		if(result) {
			accessToken = getString(1, null);
			String time = getString(2, null);
			try {
				if(time!=null) {
					// An unparseable expiry leaves tokenExpiry as it was. save uses the same
					// pattern, so the stored text round-trips.
					tokenExpiry = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z").parse(time);
				}
			} catch (ParseException e) {
			}
		}
		return result;
	}
	
	@Override
	public synchronized boolean save() {
		// Only an unexpired token is written; otherwise both slots are removed before the store is
		// saved.
		if(hasValidToken()) {
			putString(1, accessToken);
			putString(2, new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z").format(tokenExpiry));
		} else {
			remove(1);
			remove(2);
		}
		return super.save();
	}

	private synchronized  void storeToken(String key, Date expiry) {
		accessToken = key;
		tokenExpiry = expiry;
		save();
	}

	private static boolean isValidResponse(Result<String> result) {
		// A 401 status, or a JSON body whose "error" is one of the listed OAuth 2 codes, counts as
		// invalid. A body that is not JSON counts as valid.
		if(result.getStatusCode()==401) return false;
		String body = result.getBody();
		try {
			JSONObject obj = new JSONObject(body);
			if(obj.has("error")) {
				String value = obj.getString("error");
				if(value.equalsIgnoreCase("invalid_request")) return false;
				if(value.equalsIgnoreCase("invalid_client")) return false;
				if(value.equalsIgnoreCase("invalid_grant")) return false;
				if(value.equalsIgnoreCase("unauthorized_client")) return false;
				if(value.equalsIgnoreCase("unsupported_grant_type")) return false;
				if(value.equalsIgnoreCase("invalid_scope")) return false;
			}
		} catch(Throwable t) {
			
		}
		return true;
	}
	
	private synchronized boolean hasValidToken() {
		return accessToken!=null && tokenExpiry!=null && tokenExpiry.after(new Date());
	}
	
	private boolean requestToken() {
		boolean result = false;
		byte[] txtKey = null;
		try {
			txtKey = (AppConfig.ApiConfig.TOKEN_CLIENT_ID + ":" + AppConfig.ApiConfig.TOKEN_CLIENT_SECRET).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String authStr = "Basic " + Base64.encodeToString(txtKey, Base64.DEFAULT).trim();
		HashMap<String,String> headers = new HashMap<String, String>();
		headers.put("Authorization", authStr);
		Result<String> respStr = HttpUtils.fetchTextWithHeaders(AppConfig.ApiConfig.API_TOKEN_URL, headers);
		if(respStr.isOk()) {
			String body = respStr.getBody();
			try {
				JSONObject obj = new JSONObject(body);
				String tokenStr = obj.optString("access_token", null);
				int expiresIn = obj.optInt("expires_in", -1);
				if(expiresIn>0 && tokenStr!=null && tokenStr.length()>0) {
					Calendar date = Calendar.getInstance();
					// Expiry is now plus expires_in seconds, e.g. 3600 gives one hour after the
					// request. A missing or non-positive value, or an empty token, counts as
					// failure.
					date.add(Calendar.SECOND, expiresIn);
					storeToken(tokenStr, date.getTime());
					result = true;
				}
			} catch(Throwable t) {
				result = false;
			}
		}
		// Any failure stores and saves an empty token state, so hasValidToken is false afterwards.
		if(!result) {
			storeToken(null, null);
		}
		return result;
	}
	
}
