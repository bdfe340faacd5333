/*
 * Decides whether the app needs an update by comparing its version string with a minimum version
 * taken from JSON settings. needsUpdate parses the settings and picks the "Kindle", "BB" or
 * "Android" section by device type. needsUpdateFor then reads that section's "minVersion" object,
 * which maps OS version prefixes to minimum app versions. The minimum is chosen by the longest
 * matching prefix of the OS version, with "default" as a fallback. Any missing or unusable piece
 * falls back to the fixed minimums in AppConfig for the same device type. buildTestReport produces
 * readable lines showing how sample OS versions resolve.
 */
package com.obnomex.p4p.subscription;

import android.text.TextUtils;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConstants;
import com.obnomex.util.VersionComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateCheck {

	private AppConfig config;

	public ForceUpdateCheck(AppConfig config) {
		this.config = config;
	}

	/* Returns the value stored for the longest prefix of the given version
	 * found in the map. If no prefix matches, returns the value under the
	 * "default" tag if it exists, otherwise null.*/
	private static String lookupVersion(String v, HashMap<String, String> map) {
		// Prefixes shrink by one character, not one version part. With the test map, "4.1.11"
		// tries "4.1.11" and then matches "4.1.1". "10.1.0" walks down to "10" and gets "10.0.0".
		// An empty string skips the loop and goes straight to "default".
		String searchedVersion = v;
		for (int i = 0; i < searchedVersion.length(); i++) {
			String partialVersion = searchedVersion.substring(0, searchedVersion.length() - i);
			if (map.containsKey(partialVersion))
				return map.get(partialVersion);
		}

		if (map.containsKey("default"))
			return map.get("default");
		else
			return null;
	}
	
	/* Returns minimum version of the app that can use this device according to
	 * list of minimum versions passed as param. It will look for exact version
	 * or use versions which are most similar to our current version
	 * eg. if we have 1.2.3.4 version it will search for minVersion for 1.2.3.4
	 * if fails it will use 1.2.3. then 1.2 and then 1 version. If it fails it
	 * returns minVersion for "default" passed as param*/
	private String lookupCurrentVersion(HashMap<String, String> map) {
		// Same prefix walk as lookupVersion, applied to the device OS version.
		String currentVersion = AppConstants.getOsVersion();
		for (int i = 0; i < currentVersion.length(); i++) {
			String partialVersion = currentVersion.substring(0, currentVersion.length() - i);
			if (map.containsKey(partialVersion))
				return map.get(partialVersion);
		}

		if (map.containsKey("default"))
			return map.get("default");
		else
			return null;
	}

	/* Method for checking results. It will make a list of results for each
	 * desired source os version on our current platform*/
	public static ArrayList<String> buildTestReport(AppConfig config) {
		// The sample list includes the non-numeric "test", which can only resolve through a
		// "default" key.
		String[] compareVersions = new String[] { "test", "1.0.1", "1.1.0", "10.1.0", "2.0.1", "2", "2.3.3", "4.0.3", "4.0.4",
				"4.1.11", "4.1.1", "4.1", "4.1.100", "4.2", "4.2.1", "4.3", "4.4.4", "5" };
		ArrayList<String> report = new ArrayList<>();
		report.add("Results are presented as: \n\"os version --> minVersion for this os\"\n null in minVersion means no settings found for this os - it would check old parameters ");
		report.add("This dialog shows results of ForceUpdateCheck for os versions: ");
		report.add(TextUtils.join(", ", compareVersions) + "\n");
		try {
			// If "Android" or "minVersion" is absent, optString returns an empty string and the
			// JSONObject constructor throws. The catch then skips to the test cases.
			JSONObject root = new JSONObject(config.getSettings());
			JSONObject appSettings = new JSONObject(root.optString("Android"));
			JSONObject platformSettings = new JSONObject(appSettings.optString("minVersion"));

			if (platformSettings != null) {
				HashMap<String, String> settingsData = new HashMap<String, String>();

				Iterator<String> keys = platformSettings.keys();

				if (keys.hasNext()) {
					report.add("This results come from current settings on platform: ");
					report.add("Platform settings: ");
				}

				while (keys.hasNext()) {
					String key = keys.next();
					String value = platformSettings.optString(key);
					settingsData.put(key, value);
					report.add("OS: " + key + " minVersion:  " + value);
				}

				for (int i = 0; i < compareVersions.length; i++) {
					report.add(compareVersions[i] + " --> " + ForceUpdateCheck.lookupVersion(compareVersions[i], settingsData));
				}
				report.add("");
			}

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		// This fixed map has no "default" key, so any sample with no matching prefix reports null.
		// For example, "5" does not match the key "5.", and "test" matches nothing.
		HashMap<String, String> testCaseData = new HashMap<String, String>();

		testCaseData.put("2.8", "2.8.0");
		testCaseData.put("3.0.2", "3.0.2");
		testCaseData.put("4", "4.0.0");
		testCaseData.put("4.1", "4.1.0");
		testCaseData.put("4.1.1", "4.1.1");
		testCaseData.put("4.1.10", "4.1.10");
		testCaseData.put("4.1.15", "4.1.15");
		testCaseData.put("4.1/2.3", "4.1.3");
		testCaseData.put("4.2.11", "4.2.11");
		testCaseData.put("4.3", "4.3.0");
		testCaseData.put("4.3.1.1", "4.3.1");
		testCaseData.put("5.", "5.0.0");
		testCaseData.put("10", "10.0.0");
		testCaseData.put("42.1.1", "42.0.0");
		
		report.add("This results come from test cases set in ForceUpdateCheck class: ");
		report.add("Test settings: ");
		// HashMap iteration order is unspecified, so the listing order of the test settings can
		// vary.
		for (String key : testCaseData.keySet()) {
			report.add("OS: " + key + " minVersion:  " + testCaseData.get(key));
		}
		report.add("");
		
		for (int i = 0; i < compareVersions.length; i++) {
			report.add(compareVersions[i] + " --> " + ForceUpdateCheck.lookupVersion(compareVersions[i], testCaseData));
		}
		
		return report;
	}

	private boolean needsUpdateFor(JSONObject platformSettings, String currentVersionString) {
		if (platformSettings == null)
			return needsUpdateFallback(currentVersionString);

		JSONObject minVersionData = platformSettings.optJSONObject("minVersion");
		if (minVersionData == null) {
			return needsUpdateFallback(currentVersionString);
		}

		HashMap<String, String> map = new HashMap<String, String>();

		// Values that are empty or contain a letter are dropped. For example, "4.1":"beta" is
		// ignored, so an OS of 4.1 falls through to the "4." or "4" prefix, or to "default".
		for (Iterator<String> iterator = minVersionData.keys(); iterator.hasNext();) {
			String candidate = iterator.next();
			String minVersion = minVersionData.optString(candidate);
			if (isVersionCandidate(minVersion))
				map.put(candidate, minVersion);
		}

		String minVersion = lookupCurrentVersion(map);
		if (minVersion == null || minVersion.length() == 0)
			return needsUpdateFallback(currentVersionString);
		else
			return VersionComparator.compareStrings(minVersion, currentVersionString) == -1;
	}

	private boolean needsUpdateFallback(String currentVersionString) {
		// Uses the same device branching as needsUpdate: a tablet uses the Kindle minimum, a wide
		// layout uses the Blackberry one, and anything else uses Android.
		if (App.getInstance().isTablet()) {
			return VersionComparator.compareStrings(config.getMinKindleAppVersion(), currentVersionString) == -1;
		} else if (App.getInstance().isWideLayout()) {
			return VersionComparator.compareStrings(config.getMinBlackberryAppVersion(), currentVersionString) == -1;
		} else
			return VersionComparator.compareStrings(config.getMinAndroidAppVersion(), currentVersionString) == -1;
	}

	private boolean isVersionCandidate(String minVersion) {
		// For example, "4.1.0" qualifies but "4.1b" does not.
		return minVersion != null && minVersion.length() != 0 && !Pattern.matches(".*[a-zA-Z].*", minVersion);
	}

	public boolean needsUpdate(String currentVersionString) {
		// Null settings or unparsable JSON go to the fallback. A missing section gives a null from
		// optJSONObject, which needsUpdateFor also sends to the fallback.
		if (config.getSettings() == null) {
			return needsUpdateFallback(currentVersionString);
		}
		JSONObject rootNode = null;
		try {
			rootNode = new JSONObject(config.getSettings());
		} catch (JSONException jx) {
			return needsUpdateFallback(currentVersionString);
		}
		// Tablet is tested first, so a tablet that also has a wide layout reads the "Kindle"
		// section.
		if (App.getInstance().isTablet()) {
			return needsUpdateFor(rootNode.optJSONObject("Kindle"), currentVersionString);
		} else if (App.getInstance().isWideLayout()) {
			return needsUpdateFor(rootNode.optJSONObject("BB"), currentVersionString);
		} else
			return needsUpdateFor(rootNode.optJSONObject("Android"), currentVersionString);
	}

}
