/*
 * String helpers: a null-or-empty test, an MD5 hex digest, and a Base64 encoding of a JSON
 * snapshot of device and network details.
 */
package de.d360.android.sdk.v2.utils;

import android.util.Base64;

import de.d360.android.sdk.v2.infoUtils.DeviceInfo;
import de.d360.android.sdk.v2.infoUtils.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class D360String {
	
	/**
	 * Treats the literal text null in any letter case as empty, so "NULL" returns false.
	 */
	public static boolean isNotNullOrEmpty(String value) {
		return 	value != null && 
				!value.isEmpty() && 
				!value.equalsIgnoreCase("null");
	}
	
	/**
	 * Returns the digest as lowercase hex, two characters per byte, so a byte 0x3c becomes "3c". A
	 * missing MD5 provider yields null, while a null input throws.
	 */
	public static String md5(String stringToEncode) {
		String md5 = null;
		
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.reset();
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			digester.update(stringToEncode.getBytes());
	        byte[] digest = digester.digest();
			  
	        final int digestLength = digest.length;
			// Each byte needs two hex characters, so 16 digest bytes need 32, hence the shift by
			// one.
			final int charCount = digestLength << 1;
			
			final StringBuilder hexEncodedDigest = new StringBuilder(charCount);
			for (byte digestByte : digest) {
				hexEncodedDigest.append(Character.forDigit((digestByte & 0xf0) >> 4, 16));
				hexEncodedDigest.append(Character.forDigit(digestByte & 0x0f, 16));
			}
			
			md5 = hexEncodedDigest.toString();
		} catch (NoSuchAlgorithmException NSA) {
			D360Log.e("(D360String#md5()) There is no MD5 algorithm");
		}
	    return md5;
	}
	
	public static String getBase64DeviceInfo() {
    	DeviceInfo deviceInfo = new DeviceInfo();
    	
    	JSONObject deviceInfoPayload = new JSONObject();
    	
    	// If any put throws, the keys after it are skipped and the partial object is still
    	// encoded.
    	try {
			deviceInfoPayload.put("width", deviceInfo.getDisplayWidth());
			deviceInfoPayload.put("height", deviceInfo.getDisplayHeight());
			deviceInfoPayload.put("windowWidth", deviceInfo.getWindowWidth());
			deviceInfoPayload.put("windowHeight", deviceInfo.getWindowHeight());
			deviceInfoPayload.put("doubleResolution", false);
			deviceInfoPayload.put("skipFrames", true);
			deviceInfoPayload.put("deviceName", deviceInfo.getModel());
			deviceInfoPayload.put("language", deviceInfo.getLanguage());
			deviceInfoPayload.put("locale", deviceInfo.getLocale());
			deviceInfoPayload.put("orientation", deviceInfo.getDeviceCurrentOrientation());
			deviceInfoPayload.put("connectionState", NetworkInfo.getNetworkType());
			deviceInfoPayload.put("useCase", "cached");
			deviceInfoPayload.put("osName", "android");
			deviceInfoPayload.put("osVersion", deviceInfo.getOSVersion());
			
		} catch (JSONException e) {
			D360Log.e("(D360String#getBase64DeviceInfo()) Invalid JSON");
		}
    	// URL_SAFE swaps + and / for - and _, NO_PADDING drops trailing = and NO_WRAP keeps the
    	// output on one line, so the result can be placed in a URL unchanged.
    	return Base64.encodeToString(deviceInfoPayload.toString().getBytes(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
	}
}
