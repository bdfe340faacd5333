/*
 * Per-account, per-device settings kept in an encrypted SecureSettings store, plus static helpers
 * for device identity, app version, network state and language. initSession reads a device id from
 * the Wi-Fi MAC and builds the singleton when the account or device changes; until then
 * getInstance returns null. The MAC, and a hash set while resolving it, are cached in static
 * fields for the whole process. requestsEnabled is a shared switch for server requests, set by
 * retryConnection and RetryHandler.
 */
package com.obnomex.p4p;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.obnomex.p4p.subscription.ConfigCache;
import com.obnomex.paylib.PaymentLib;
import com.obnomex.util.HttpUtils;
import com.obnomex.util.SecureSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserSession extends SecureSettings {
	private static UserSession instance = null;
	/**
	 * Languages accepted by getSupportedLanguage; setLanguages replaces this static array for
	 * every instance.
	 */
	private static String languages[] = {"de", "en", "fr", "cs", "es", "pl", "tr"};
	private static String defaultLanguage = "de";
	static AtomicBoolean requestsEnabled = new AtomicBoolean(true);
	/**
	 * Once non-null, readMacAddress returns it without asking the device again.
	 */
	private static String cachedMac = null;
	private static String cachedMacHash = null;
	private Calendar calendar;
	private String serverHost;
	private String language = "de";
	private String cachedUid;
	/**
	 * Built lazily by getCacheKey.
	 */
	private String cacheKey = null;
	private String accountName;
	private String deviceId;
	private static StringBuffer logBuffer = new StringBuffer();
	
	
	/**
	 * Settings are loaded from path with cryptKey only when the store reports itself encrypted.
	 */
	private UserSession(String path, byte[] cryptKey) {
		super(App.getInstance().getApplicationContext(), path, cryptKey);
		serverHost = AppConfig.instance.apiUrl;
		calendar = Calendar.getInstance();
		long baseTime = System.currentTimeMillis();
		boolean enc = this.isEncrypted();
		if (enc) {
			boolean decodeOk = this.load();
			if (decodeOk) {
			}
		}	
	}
	
	public static UserSession getInstance() {
		return instance;
	}

	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
	}
	
	
    /**
     * A null result is not cached, so the next call tries again, and any exception returns null.
     */
    private static String readMacAddress(WifiManager wifiMan) {
    	if (cachedMac == null) {
	        try {
	            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
	
	            String val = wifiInfo.getMacAddress();
	            // On API levels above 22, or when WifiInfo returns 02:00:00:00:00:00, the WifiInfo
	            // value is dropped. The sysfs file and the wlan0 interface are tried instead.
	            if (Build.VERSION.SDK_INT > 22 || val.equalsIgnoreCase("02:00:00:00:00:00")) {
	            	// try again with file reading
	            	String altFix = readWlanAddressFile();
	            	val = null;
		            // A file value is used only if resolveMacCase finds a settings file for it;
		            // that match is cached and returned at once.
		            if (altFix != null)
		            	val = resolveMacCase(altFix);  	
		            if (val != null) {
		            	cachedMac = val;
		            	return val;
		            }
		            String wlanMac = readWlanMac();      
		            if (wlanMac != null) {
		            	altFix = wlanMac;
		            	val = resolveMacCase(wlanMac);   
		            }
		            // No form matched a settings file, so the last raw value is used: the
		            // interface value, or the file value if the interface gave none. It is
		            // upper-cased on Samsung devices and lower-cased elsewhere, and the hash is
		            // taken over the opposite case plus the app id.
		            if ((val == null) && (altFix != null)) {
		            	// use as fallback
			            if ((Build.MANUFACTURER != null) && (Build.MANUFACTURER.toLowerCase().contains("samsung"))) { 
				            val = altFix.toUpperCase();
				    		cachedMacHash = UserSession.md5Hex(val.toLowerCase() + AppConfig.instance.appId);
		            	}
		            	else {
				            val = altFix.toLowerCase();
				    		cachedMacHash = UserSession.md5Hex(val.toUpperCase() + AppConfig.instance.appId);
		            	}
		            }
	            }
	            cachedMac = val;
	        }
	        catch (Exception e) {
	        	return null;
	        }
    	}
        return cachedMac;
    }
    
    /**
     * MD5 hex of the account uid, the device id and the suffix. A MAC in upper case and the same
     * MAC in lower case therefore name different files.
     */
    private static String settingsFileName(String accountUid, String deviceId) {
    	return UserSession.md5Hex(accountUid + deviceId + ".settings");
    }
        
	/**
	 * Rebuilds the session only when there is none, when the account differs, or when both the old
	 * and new device ids are known and differ. Returns true only when it rebuilds. A null device
	 * id alone never triggers a rebuild.
	 */
	public static boolean initSession(Context ctx, String accountUid, String legacyUid) {
		String deviceId = null;
		boolean result = false;
		deviceId = UserSession.getWifiMac(ctx);
			
		if ((instance == null) || (!instance.accountName.equals(accountUid)) ||
				((deviceId != null) && (instance.deviceId != null) && (!instance.deviceId.equals(deviceId)))) {
			AppConfig.instance.clearUserAgentCache();
			String userSettingsFile = UserSession.settingsFileName(accountUid, deviceId);
			byte[] key = AppConfig.instance.decryptWithKeyA(accountUid + legacyUid);
			instance = new UserSession(userSettingsFile, key);
			instance.accountName = accountUid;
			instance.deviceId = deviceId;
			result = true;
			instance.putString(201, deviceId);
			
			String cacheFileName = accountUid + deviceId + ".p4pcache";
			// The config cache gets its own file, named from the account uid and device id, with
			// language de and a key derived the same way as the settings key.
			ConfigCache.init(cacheFileName, "de", AppConfig.instance.decryptWithKeyA(accountUid + legacyUid));
		}
		return result;
	}
	
	
    /**
     * If no MAC can be read, switches Wi-Fi on and polls every 50 ms, up to 50 tries, which blocks
     * the caller for at most about 2.5 s. It then restores the earlier Wi-Fi state. If enabling
     * Wi-Fi fails, nothing more is tried.
     */
    public static String getWifiMac(Context ctx) {
		// resolve via wifi
		WifiManager wifiMan = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		String deviceId = readMacAddress(wifiMan);
		
		boolean wifiOn = wifiMan.isWifiEnabled();
		if (deviceId == null) {
			if (wifiMan.setWifiEnabled(true)) {
				int iter = 50;
				while (true) {
					iter--;
					try {
						Thread.sleep(50);
					}
					catch (Exception ex) {};
					deviceId = readMacAddress(wifiMan);
					if (deviceId != null)
						break;
					if (iter <= 0)
						break;
				}
				wifiMan.setWifiEnabled(wifiOn);
			}
		}
		return deviceId;
    }
    
    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
    	String name = "";
    	PackageManager packageManager = context.getPackageManager();
    	try {
    	    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    	    name = packageInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}
    	return name;
    }
    
    
    /**
     * Same lookup as getVersionName, but returns the version code as text.
     */
    public static String getVersionCodeString(Context context) {
    	String name = "";
    	PackageManager packageManager = context.getPackageManager();
    	try {
    	    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    	    name = "" + packageInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}
    	return name;
    }
    
    
    /**
     * Requests stay disabled until the polling reports success through RetryHandler.
     */
    public static void retryConnection(String url) {
    	UserSession.requestsEnabled.set(false);
		HttpUtils.schedulePoll(url, true, new RetryHandler());
    }

    /**
     * Returns -1 if the package lookup fails.
     */
    static public int getVersionCode(Context context) {
    	int name = -1;
    	PackageManager packageManager = context.getPackageManager();
    	try {
    	    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    	    name = packageInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}
    	return name;
    }
    
    
    /**
     * Tries the lower-case form, then the upper-case form, and returns whichever has an existing
     * settings file for the payment account uid; a fixed placeholder uid is used when PaymentLib
     * is absent. On a match, cachedMacHash becomes the hash of the opposite case plus the app id.
     * Returns null if neither file opens.
     */
    static public String resolveMacCase(String in) {
    	String accountUid;
    	if (PaymentLib.getInstance() == null)
    		accountUid = "NULL_ACCOUNT_UID";
    	else
    		accountUid = PaymentLib.getInstance().getAccountUid();
		// fix to resolve correct case
    	try {
    		in = in.toLowerCase();
    		String expName = UserSession.settingsFileName(accountUid, in);
			FileInputStream e = App.getInstance().openFileInput(expName);
			e.close();
			cachedMacHash = UserSession.md5Hex(in.toUpperCase() + AppConfig.instance.appId);
    		return in;
    	}
    	catch (Throwable thr) {
    		try {
    			in = in.toUpperCase();
    			String expName = UserSession.settingsFileName(accountUid, in);
    			FileInputStream e = App.getInstance().openFileInput(expName);
    			e.close();
    			cachedMacHash = UserSession.md5Hex(in.toLowerCase() + AppConfig.instance.appId);
    			return in;
    		}
    		catch (Throwable thr2) {
    			return null;
    		}
    	}
    }
    
    
    /**
     * Each byte is zero-padded to two lower-case hex digits, so byte 0x0a gives 0a and the result
     * has 32 characters. Returns null if MD5 is unavailable.
     */
    static public String md5Hex(String in) {
    	MessageDigest digest;
    	try {
    		digest = MessageDigest.getInstance("MD5");
    		digest.update(in.getBytes());
    		byte messageDigest[] = digest.digest();
    		StringBuffer hexString = new StringBuffer();
    		for (int i=0;i<messageDigest.length;i++) {
    			String pre = Integer.toHexString(0xFF & messageDigest[i]);
    			while (pre.length() < 2)
    				pre = "0" + pre;
    			hexString.append(pre);
    		}
    		return hexString.toString();
    	}
    	catch (NoSuchAlgorithmException e) {
    		return null;
    	}
    }
    
    
    public static void appendLog(String in) {
        logBuffer.append(in);
        logBuffer.append('\n');
    }

    
    /**
     * Clears and rewrites the diagnostic log on each call. Returns true only when an active
     * network is both connected and available.
     */
    public static boolean checkNetwork() {
    	ConnectivityManager connectivityManager  = (ConnectivityManager)App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	UserSession.clearLog();
        UserSession.appendLog("NI: " + ((networkInfo == null) ? "NULL" : "OK"));
    	if (networkInfo != null) {
			UserSession.appendLog("Available: " + networkInfo.isAvailable());
			UserSession.appendLog("isConnected: " + networkInfo.isConnected());
			UserSession.appendLog("isConnecting: " + networkInfo.isConnectedOrConnecting());
    	}
    	boolean result =  ((networkInfo != null) && (networkInfo.isConnected() &&
    				networkInfo.isAvailable())
    				);
        UserSession.appendLog("netResult: " + result);
    	return result;
    }
    
 
    /**
     * Reflects the requestsEnabled switch, not the device's network state.
     */
    static public boolean isOnline() {
    	return UserSession.requestsEnabled.get();
    }
    

    /**
     *  Get the supported language matching the device locale
     */
    public static String getSupportedLanguage() {
		// An empty locale language falls back to the default, and ca is mapped to es. A code
		// missing from languages also gives the default; with the built-in list, fr stays fr and
		// it becomes de.
		String lang = Locale.getDefault().getLanguage();
		if ((lang == null) || (lang.length() == 0))
			lang = defaultLanguage;
		if (lang.equals("ca"))
			lang = "es";
		for (int i=0;i<languages.length;i++) {
			if (languages[i].equals(lang))
				return lang;
		}
		return defaultLanguage;
	}
    
    
    /**
     * Returns null on any error.
     */
    public static String readSdCardCid() {
    	String cid = null;
    	try {
	    	File sdcid = new File("/sys/block/mmcblk0/device/cid");
	    	BufferedReader br = new BufferedReader(new FileReader(sdcid));
	    	try {
	    		cid = br.readLine();
	    	}
	    	finally {
	    		br.close();
	    	}
    	}
    	catch (Throwable ex) {};
    	return cid;
    }
    
    
    /**
     * Returns the wlan0 hardware address as lower-case, colon-separated hex cut to 17 characters.
     * Returns null when there is no wlan0 interface, no address, or any exception.
     */
    static public String readWlanMac() {
    	try {
    		List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            if (intf.getName().equalsIgnoreCase("wlan0")){
	            	byte[] mac = intf.getHardwareAddress();
	                if (mac==null) 
	                	return null;
	                StringBuilder buf = new StringBuilder();
	                for (byte aMac : mac) 
	                	buf.append(String.format("%02X:",aMac));  
	                if (buf.length()>0) 
	                	buf.deleteCharAt(buf.length()-1);
	                return buf.toString().toLowerCase().substring(0, 17);
	            }
	        }
    	}
    	catch (Exception ex) {}
        return null;
    }
    
    
    /**
     * Keeps only the first 17 characters of the first line; a missing or unreadable file gives
     * null.
     */
    public static String readWlanAddressFile() {
    	String in = null;
    	try {
		    BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
		    try {
			    in = br.readLine();
			    // may contain broken data
			    in = in.substring(0, 17);
		    }
		    finally {
			    br.close();
		    }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
    }
    
    
    static public void clearLog() {
        logBuffer.setLength(0);
    }
    
 
    static public String getOsRelease() {
    	return Build.VERSION.RELEASE;
    }
    
	public static String getDeviceModel() {
		return Build.MODEL;
	}
    
    public void setServerHost(String url) {
    	serverHost = url;
    }
    
    /**
     * Clears all settings but keeps the stored account uid under key 11, and only if it was
     * exactly 10 characters long.
     */
    @Override
    public synchronized void reset() {
    	String curAcc = getString(11, (String) null);
    	
    	super.reset();
    	
    	// fix up account
    	if ((curAcc != null) && (curAcc.length() == 10)) {
	    	putString(11, curAcc);
    	}
    }
    
    /**
     *  Set supported languages
     * @param _languages
     */
    public void setLanguages(String[] _languages) {
    	languages = _languages;
    }

    /**
     * Returns the two base URLs, with the assets URL first for country ch in any case and the API
     * URL first otherwise.
     */
    public String[] getLanguageCodes(com.obnomex.p4p.subscription.ProductGroup prod) {
    	String country = prod.getProperties().getCountry();
    	if ((country != null) && (country.equalsIgnoreCase("ch")))
    		return new String[] {AppConfig.instance.assetsUrl, AppConfig.instance.apiUrl};
    	else
    		return new String[] {AppConfig.instance.apiUrl, AppConfig.instance.assetsUrl};
    }

    /**
     * The user ids a receipt check tries: the cache key, then the stored account uid if there is one.
     */
    public String[] getUserIds(com.obnomex.p4p.subscription.ProductGroup prod) {
    	String accountUid = getStoredAccountUid();
    	return accountUid == null ? new String[] {getCacheKey()} : new String[] {getCacheKey(), accountUid};
    }
   

    public Date getServerDate() {
    	return App.getInstance().now();
    }
    
    
    /**
     * App.onAppIdChanged fires only when both the old and new uid are non-null and differ ignoring
     * case, so setting the first uid fires nothing.
     */
    public void setAccountUid(String accountUid) {
    	String previousTk = getStoredAccountUid();
    	putString(11, accountUid);
    	commit();
    	if ((accountUid != null) && (previousTk != null) && (!previousTk.equalsIgnoreCase(accountUid)))
    		App.getInstance().onAppIdChanged(accountUid);
    }
    
    /**
     * On tablets the key is MD5 of accountName plus the app id, rebuilt whenever accountName
     * changes. On other devices it is MD5 of the Wi-Fi MAC plus the app id, computed once and then
     * kept; it may block while getWifiMac turns Wi-Fi on.
     */
    public String getCacheKey() {
    	if (App.getInstance().isTablet()) {
	    	if (!accountName.equals(cachedUid)) {
	    		// rebuild api cache key based on account uid
	    		cachedUid = accountName;
	    		cacheKey = UserSession.md5Hex(cachedUid + AppConfig.instance.appId);
	    	}
	    	return cacheKey;
    	}
    	else { 	
	    	if (cacheKey == null) {
		    	String mac = getWifiMac(App.getInstance().getApplicationContext());
		    	cacheKey = UserSession.md5Hex(mac + AppConfig.instance.appId);
	    	}
	    	return cacheKey;
    	}
    }

    /**
     * App.onSsoIdChanged fires on any case-sensitive change, including to or from null. Storing
     * the same value again, or null twice, fires nothing.
     */
    public void setPrimaryEmail(String eml) {
    	String previousTk = getStoredEmail();
    	putString(15, eml);
    	commit();
    	if (((eml != null) || (previousTk != null)) && ((eml == null) || (!eml.equals(previousTk))))
    		App.getInstance().onSsoIdChanged(eml);
    }
    
    public String getMacHash() {
    	return cachedMacHash;
    }

    /**
     * Appends the MAC hash in parentheses once one has been resolved.
     */
    public String getDisplayName() {
        if (cachedMacHash == null)
            return getCacheKey();
        else
            return getCacheKey() +  " ( " + getMacHash() + " )";
    }
    
    public String getStoredAccountUid() {
    	return getString(11, (String) null);
    }
    
    public String getStoredEmail() {
    	return getString(15, (String) null);
    }
    
    public String getStoredLanguage() {
    	return getString(1, "de");
    }
    
    
    /**
     * Unknown codes fall back to de_DE; for example at gives de_AT, cz gives cs_CZ and fr gives
     * de_DE.
     */
    public String getLocaleCode() {
    	String lang = getStoredLanguage();
    	if (lang.equals("de"))
    		return "de_DE";
    	if (lang.equals("ch"))
    		return "de_CH";
    	if (lang.equals("at"))
    		return "de_AT";
    	if (lang.equals("cz"))
    		return "cs_CZ";
    	if (lang.equals("es"))
    		return "es_ES";
    	if (lang.equals("pl"))
    		return "pl_PL";
    	if (lang.equals("tr"))
    		return "tr_TR";
    	return "de_DE";
    }

    private int issueLimit = 0;

    /** Number of archive issues the app keeps. */
    public void setIssueLimit(int limit) {
        issueLimit = limit;
    }
}
