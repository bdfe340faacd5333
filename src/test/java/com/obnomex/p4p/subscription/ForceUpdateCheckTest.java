package com.obnomex.p4p.subscription;

import static org.junit.Assert.*;

import com.obnomex.p4p.SessionTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** ForceUpdateCheck: the minimum app version for this OS version (Robolectric's "15"), else the flat minimum. */
public class ForceUpdateCheckTest extends SessionTest {

	private ForceUpdateCheck check(String minVersions) throws Exception {
		// The flat minimum 2.2 applies whenever no per-OS entry can be used.
		JSONObject o = new JSONArray(read("pdf/companies_v2.json")).getJSONObject(0).put("minAndroidAppVersion", "2.2");
		if (minVersions != null) {
			// minVersions uses single quotes, which org.json accepts, and is placed under
			// settings.Android.minVersion.
			o.put("settings", new JSONObject().put("Android", new JSONObject().put("minVersion", new JSONObject(minVersions))));
		}
		return new ForceUpdateCheck(AppConfig.fromJsonString(o.toString()));
	}

	@Test
	public void longestOsPrefixSetsTheMinimum() throws Exception {
		// Both '1' and '15' are prefixes of OS version 15, and the longer '15' wins, so the
		// minimum is 2.10.0. 2.9.5 is then below it and 2.11 is not, which means parts are
		// compared as numbers, not as text.
		ForceUpdateCheck c = check("{'1':'9.0','15':'2.10.0','default':'9.0'}");
		assertTrue(c.needsUpdate("2.9.5"));
		assertFalse(c.needsUpdate("2.10.0"));
		assertFalse(c.needsUpdate("2.11"));
	}

	@Test
	public void unusableEntriesFallBackToDefaultThenToTheFlatMinimum() throws Exception {
		// 'beta' cannot be read as a version, so default 3.0 applies. '14' does not match and
		// there is no default, so the flat 2.2 decides.
		assertTrue(check("{'15':'beta','default':'3.0'}").needsUpdate("2.9"));
		assertTrue(check("{'14':'1.0'}").needsUpdate("2.1.0"));
		assertTrue(check(null).needsUpdate("2.1.0"));
		assertFalse(check(null).needsUpdate("2.2.0"));
	}
}
