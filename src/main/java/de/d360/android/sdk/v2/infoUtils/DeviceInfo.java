/*
 * Collects hardware, carrier, locale and screen details into a JSON object. getJsonDeviceInfo
 * assembles the fields, leaving out carrier and hardware-id entries unless the matching privacy
 * field in shared preferences allows them. As a side effect it stores the MD5 of the result as the
 * device-info hash. getJsonDeviceInfoEx adds window sizes on top. Sizes are swapped unless the
 * device is in portrait, so they always read as portrait values. The orientation sits in a static
 * field that each constructor call refreshes.
 */
package de.d360.android.sdk.v2.infoUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import de.d360.android.sdk.v2.storage.D360SharedPreferences;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	public static final String ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";

	public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

	public static final String CURRENT_ORIENTATION_PORTRAIT = "portrait";

	public static final String CURRENT_ORIENTATION_LANDSCAPE = "landscape";

	public static final String CURRENT_ORIENTATION_UNKNOWN = "unknown";
	
	/**
	 * This field is shared by all instances and holds the orientation read by the most recent
	 * constructor call that had an application context. It stays 0 until such a call, and 0 is
	 * reported as unknown.
	 */
	protected static int CURRENT_ORIENTATION;

	/**
	 * This equals Configuration.ORIENTATION_PORTRAIT. Sizes are left unswapped only when the
	 * current orientation matches it.
	 */
	protected static final int DEFAULT_ORIENTATION_FOR_RESOLUTION = 1;

	public static String getDeviceInfoHash(){
		// A new instance is created so the orientation is read again before the JSON is built.
		// Building it also stores the hash in preferences, as getJsonDeviceInfo does.
		return D360String.md5(new DeviceInfo().getJsonDeviceInfo().toString());
	}

	public DeviceInfo(){
		if(D360SdkInternalCore.getApplicationContext()!=null){
			CURRENT_ORIENTATION = D360SdkInternalCore.getApplicationContext().getResources().getConfiguration().orientation;
		}
	}
	/**
	 * Reads ICC carrier code for a mobile phone.
	 * 
	 * @return current ICC carrier
	 */
	public String getCarrierICC() {
		 // Without the phone-state permission, or when the system value is null, this returns the
		 // literal text "null" rather than a Java null. The other carrier getters and
		 // getHardwareId follow the same rule.
		 String mobileCarrierIcc = "null";

		if ((D360SdkInternalCore.checkPermission(READ_PHONE_STATE))) {
			TelephonyManager telephonyManager = (TelephonyManager) D360SdkInternalCore.getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			mobileCarrierIcc = telephonyManager.getSimCountryIso() != null ? telephonyManager.getSimCountryIso() : "null";

		}
		return mobileCarrierIcc;

	}

	/**
	 * Reads MCC carrier code for a mobile phone.
	 * 
	 * @return current MCC carrier
	 */
	public String getCarrierMCC() {
		String mobileCarrierMcc = "null";
		if ((D360SdkInternalCore.checkPermission(READ_PHONE_STATE))) {
			TelephonyManager telephonyManager = (TelephonyManager) D360SdkInternalCore.getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			mobileCarrierMcc = telephonyManager.getNetworkCountryIso() != null ? telephonyManager.getNetworkCountryIso() : "null";

		}
		return mobileCarrierMcc;

	}

	/**
	 * Reads MNC carrier code for a mobile phone.
	 * 
	 * @return current MNC carrier
	 */
	public String getCarrierMNC() {
		String mobileCarrierMnc = "null";
		if ((D360SdkInternalCore.checkPermission(READ_PHONE_STATE))) {
			TelephonyManager telephonyManager = (TelephonyManager) D360SdkInternalCore.getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			mobileCarrierMnc = telephonyManager.getNetworkOperator() != null ? telephonyManager.getNetworkOperator() : "null";
		}
		return mobileCarrierMnc;

	}

	/**
	 * Reads carrier name of a mobile phone.
	 * 
	 * @return Carrier Name
	 */
	public String getCarrierName() {
		String mobileCarrrierName = "null";
		if ((D360SdkInternalCore.checkPermission(READ_PHONE_STATE))) {
			TelephonyManager telephonyManager = (TelephonyManager) D360SdkInternalCore.getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			mobileCarrrierName = telephonyManager.getSimOperatorName() != null ? telephonyManager.getSimOperatorName()
					: "null";
		}
		return mobileCarrrierName;

	}

	public String getDeviceCurrentOrientation() {
		// Maps the static orientation code to a label, and every other code, such as square or
		// undefined, becomes "unknown".
		switch (CURRENT_ORIENTATION) {
		case Configuration.ORIENTATION_LANDSCAPE:
			return CURRENT_ORIENTATION_LANDSCAPE;
		case Configuration.ORIENTATION_PORTRAIT:
			return CURRENT_ORIENTATION_PORTRAIT;
		default:
			return CURRENT_ORIENTATION_UNKNOWN;
		}

	}

	public int getDisplayHeight() {
		return getScreenDimensions() != null ? getScreenDimensions().y : 0;
	}

	public int getDisplayWidth() {
		return getScreenDimensions() != null ? getScreenDimensions().x : 0;
	}

	/**
	 * Use the main device ID.
	 * 
	 * @return the hardware id
	 */
	public String getHardwareId() {
		// check if the android.permission.READ_PHONE_STATE permission was
		// granted
		String hardwareId = "null";

		if ((D360SdkInternalCore.checkPermission(READ_PHONE_STATE))) {
			TelephonyManager telephonyManager = (TelephonyManager) D360SdkInternalCore.getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			hardwareId = (telephonyManager != null && D360SdkInternalCore.checkPermission(READ_PHONE_STATE)) ? telephonyManager
					.getDeviceId() : null;
			// A null device id also ends up as the text "null".
			hardwareId = hardwareId != null ? hardwareId : "null";

		}
		return hardwareId;
	}

	public String getHardwareName() {
		return Build.PRODUCT;
	}

	public JSONObject getJsonDeviceInfo() {

		JSONObject jsonDeviceInfo = new JSONObject();

		try {

			// Each privacy flag decides whether its field appears at all, so a disallowed field is
			// absent rather than set to "null". If the preferences are unavailable, this call
			// throws, and the exception is logged below. In that case the object is returned
			// empty.
			if(D360SdkInternalCore.getD360SharedPreferences().getPrivacyField("MobileCarrierMnc"))
			jsonDeviceInfo.put("mobileCarrierMnc", getCarrierMNC());
			if(D360SdkInternalCore.getD360SharedPreferences().getPrivacyField("MobileCarrierIcc"))
			jsonDeviceInfo.put("mobileCarrierIcc", getCarrierICC());
			if(D360SdkInternalCore.getD360SharedPreferences().getPrivacyField("MobileCarrierMcc"))
			jsonDeviceInfo.put("mobileCarrierMcc", getCarrierMCC());
			if(D360SdkInternalCore.getD360SharedPreferences().getPrivacyField("MobileCarrierName"))
			jsonDeviceInfo.put("mobileCarrierName", getCarrierName());
			// Any phone type other than PHONE_TYPE_NONE is reported as "phone", and everything
			// else as "tablet".
			jsonDeviceInfo.put("deviceTypeName", hasPhone() ? "phone" : "tablet");

			// For example, a 1920x1080 screen in landscape gives displayHeight 1920 and
			// displayWidth 1080, the same values it gives in portrait.
			if (DEFAULT_ORIENTATION_FOR_RESOLUTION == CURRENT_ORIENTATION) {
				jsonDeviceInfo.put("displayHeight", getDisplayHeight());
				jsonDeviceInfo.put("displayWidth", getDisplayWidth());
			} else {
				jsonDeviceInfo.put("displayHeight", getDisplayWidth());
				jsonDeviceInfo.put("displayWidth", getDisplayHeight());
			}
			if(D360SdkInternalCore.getD360SharedPreferences().getPrivacyField("HardwareId"))
			jsonDeviceInfo.put("hardwareId", getHardwareId());
			jsonDeviceInfo.put("hardwareName", getHardwareName());
			jsonDeviceInfo.put("language", getLanguage());
			jsonDeviceInfo.put("locale", getLocale());
			jsonDeviceInfo.put("model", getModel());
			jsonDeviceInfo.put("os", "android");
			jsonDeviceInfo.put("osVersion", getOSVersion());
			jsonDeviceInfo.put("simExists", isSimExists());
			jsonDeviceInfo.put("vendor", getVendor());

		} catch (JSONException e) {
			D360Log.e("(DeviceInfo#getJsonDeviceInfo()) JSONException caught: " + e.getMessage());
		}catch (Exception e){
			D360Log.e("(DeviceInfo#getJsonDeviceInfo()) Exception caught: " + e.getMessage());
		}

		// A missing application-state service counts as airplane mode being off.
		boolean airplaneModeOn = D360SdkInternalCore.getApplicationStateService()!=null?D360SdkInternalCore.getApplicationStateService().isAirplaneModeOn():false;
		
		// The hash is saved only for a non-empty result outside airplane mode. Otherwise the
		// previously stored hash stays.
		if(D360SdkInternalCore.getD360SharedPreferences()!=null && jsonDeviceInfo.length()>0 && !airplaneModeOn){
			D360SdkInternalCore.getD360SharedPreferences().setDeviceInfoHash(D360String.md5(jsonDeviceInfo.toString()));
		}
		
		return jsonDeviceInfo;
	}

	public JSONObject getJsonDeviceInfoEx() {

		// This starts from getJsonDeviceInfo, so calling it also updates the stored device-info
		// hash.
		JSONObject jsonDeviceInfo = getJsonDeviceInfo();

		try {

			// Applies the same portrait normalization as the display fields, here to the visible
			// window size.
			if (DEFAULT_ORIENTATION_FOR_RESOLUTION == CURRENT_ORIENTATION) {
				jsonDeviceInfo.put("windowHeight", getWindowHeight());
				jsonDeviceInfo.put("windowWidth", getWindowWidth());
			} else {
				jsonDeviceInfo.put("windowHeight", getWindowWidth());
				jsonDeviceInfo.put("windowWidth", getWindowHeight());
			}

		} catch (JSONException e) {
			D360Log.e("(DeviceInfo#getJsonDeviceInfo()) JSONException caught: " + e.getMessage());
		}catch (Exception e){
			D360Log.e("(DeviceInfo#getJsonDeviceInfo()) Exception caught: " + e.getMessage());
		}

		return jsonDeviceInfo;
	}

	/**
	 * Language currently set for the OS.
	 * 
	 * OS gives the right of defining the language detection algorithm to each
	 * mobile phone vendor
	 * 
	 * @return the System language information
	 */
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Locale currently set for the OS.
	 * 
	 * OS gives the right of defining the locale detection algorithm to each
	 * mobile phone vendor
	 * 
	 * @return the System locale information
	 */
	public String getLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * Reads the model code of a mobile phone.
	 * 
	 * @return Device Model
	 */
	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * Get the OS Version.
	 * 
	 * @return Android OS version
	 */
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public Point getScreenDimensions() {
		WindowManager w = (WindowManager) D360SdkInternalCore.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		Point size = new Point();

		// On API 17 and later, getRealSize reports the full physical size, including system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			d.getRealSize(size);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// On API 13 to 16, the raw size comes from Display methods looked up by reflection. If
			// they are missing or fail, getSize supplies the usable size instead.
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				size.x = (Integer) mGetRawW.invoke(d);
				size.y = (Integer) mGetRawH.invoke(d);
			} catch (Exception e) {
				d.getSize(size);
			}
		} else {
			// On the oldest platforms, only the deprecated width and height accessors are
			// available.
			size.x = d.getWidth();
			size.y = d.getHeight();
		}

		D360Log.i("DeviceInfo::getScreenDimensions() " + size.x + "x" + size.y);

		return size;
	}

	/**
	 * Get the Model Vendor
	 * 
	 * @return Model Vendor
	 */
	public String getVendor() {
		return Build.MANUFACTURER;
	}

	/**
	 * Returns the size of current visible portion of screen
	 * 
	 * @return Point.x = window width, Point.y = window height
	 */
	public Point getWindowDimensions() {
		Rect r = new Rect();
		Point size = new Point();

		Activity activity = D360SdkInternalCore.getActivity();

		// first, do the default (currently visible) portion of window
		if (activity == null || activity.getWindow() == null) {
			// return last know window size
			if (D360SharedPreferences.getInstance().hasWindowSize()) {
				size = D360SharedPreferences.getInstance().getWindowSize();
			} else {
				// fallback on screen dimensions
				D360Log.i("DeviceInfo::getWindowDimensions() No activity, fallback to getScreenDimensions");
				size = getScreenDimensions();
			}

		} else {
			// The visible display frame is the part of the window not covered by system
			// decorations such as the status bar.
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			size.x = r.width();
			size.y = r.height();

			// A nonzero top edge means the frame starts below something at the top of the screen,
			// and only such sizes are cached. A frame that starts at the top is replaced by the
			// cached size when one exists.
			if (r.top != 0) { // not a full screen
				D360SharedPreferences.getInstance().setWindowSize(size);
			} else {
				// full screen
				if (D360SharedPreferences.getInstance().hasWindowSize()) {
					size = D360SharedPreferences.getInstance().getWindowSize();
				}

			}
		}

		D360Log.i("DeviceInfo::getWindowDimensions() " + size.x + "x" + size.y);

		return size;

	}

	public int getWindowHeight() {
		// Each call measures again, which may also update the cached window size.
		return getWindowDimensions() != null ? getWindowDimensions().y : 0;
	}

	public int getWindowWidth() {
		return getWindowDimensions() != null ? getWindowDimensions().x : 0;
	}

	public boolean hasPhone() {
		boolean res = false;
		Context context = D360SdkInternalCore.getApplicationContext();
		TelephonyManager telephonyManager = null;
		if (context != null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// A missing context or telephony service gives false.
		res = telephonyManager != null ? telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : false;
		return res;
	}

	/**
	 * 
	 * SIM Card presence
	 * 
	 * @return 1 if a SIM card is present, otherwise 0
	 */
	public int isSimExists() {
		TelephonyManager telephonyManager = (TelephonyManager) D360SdkInternalCore.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Every SIM state other than absent counts as present, including unknown or locked states.
		return ((telephonyManager.getSimState()) != TelephonyManager.SIM_STATE_ABSENT) ? 1 : 0;
	}

}
