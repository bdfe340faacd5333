package de.d360.android.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifecycleTest extends D360Test {
	@Test
	public void firstStartRegistersTheAppInstance() throws Exception {
		registered();
		assertTrue(D360Sdk.isFirstStartAttempted());
		System.out.println(server.requests);
		System.out.println(api.crm);
		System.out.println(api.events);
	}
}
