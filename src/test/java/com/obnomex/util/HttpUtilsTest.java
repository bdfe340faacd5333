package com.obnomex.util;

import static org.junit.Assert.*;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lenient https host check. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Test
	public void theLenientHostCheckTakesTheWildcardBaseAndOneLabelBelowIt() throws Exception {
		LenientHostnameVerifier check = new LenientHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		String[] cns = { "*.example.com" };
		check.verify("example.com", cns, new String[0]);
		check.verify("a.example.com", cns, new String[0]);
		try {
			check.verify("a.b.example.com", cns, new String[0]);
			fail("two labels below the wildcard's base");
		} catch (SSLException expected) {
		}
		HttpUtils.createLenientClient();
		assertFalse(SSLSocketFactory.getSocketFactory().getHostnameVerifier() instanceof LenientHostnameVerifier);
	}
}
