/*
 * Checks that the fixed ids in StringIds and MenuIds resolve to the expected resources, both by
 * value and by entry name.
 */
package com.obnomex.resources;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application class is used, so only the resources are loaded and the app's own start-up
 * does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {

	@Test
	public void fixedStringIdsResolveToTheirOwnStrings() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("OK", res.getString(StringIds.OK));
		// OK and ok are separate entries that differ only in case.
		assertEquals("Ok", res.getString(StringIds.ok));
		assertEquals("OK", res.getResourceEntryName(StringIds.OK));
		assertEquals("ok", res.getResourceEntryName(StringIds.ok));
		// The format string receives 3 as its argument.
		assertEquals("Seite 3", res.getString(StringIds.pdf_singlePageFormat, 3));
		assertEquals("menu", res.getResourceEntryName(MenuIds.menu));
	}
}
