/*
 * Tests the lenient verifier that wraps the strict host check, and a form post in which HttpUtils
 * moves a url's query into the request body, received by a local HttpServer.
 */
package com.obnomex.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lenient https host check, and the form posts that take their fields from a url's query. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Test
	public void theLenientHostCheckTakesTheWildcardBaseAndOneLabelBelowIt() throws Exception {
		LenientHostnameVerifier check = new LenientHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		String[] cns = { "*.example.com" };
		// The wildcard's base name and a name one label below it both pass; the check throws
		// SSLException to reject a name.
		check.verify("example.com", cns, new String[0]);
		check.verify("a.example.com", cns, new String[0]);
		try {
			check.verify("a.b.example.com", cns, new String[0]);
			fail("two labels below the wildcard's base");
		} catch (SSLException expected) {
		}
		HttpUtils.createLenientClient();
		// Creating the lenient client leaves the default socket factory's verifier unchanged.
		assertFalse(SSLSocketFactory.getSocketFactory().getHostnameVerifier() instanceof LenientHostnameVerifier);
	}

	@Test
	public void aQueryPairWithoutAValueIsPostedEmpty() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A one-slot array, so the handler lambda can hand the posted body back to the test.
		String[] posted = { null };
		server.createContext("/", ex -> {
			posted[0] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			// The length 2 matches the two bytes of "ok".
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		try {
			Result<String> result = HttpUtils.postUrlEncoded("http://127.0.0.1:" + server.getAddress().getPort() + "/form?a=1&b&c=");
			assertTrue(result.isOk());
			// A pair without '=' is posted as b=, and an empty value stays empty.
			assertEquals("a=1&b=&c=", posted[0]);
		} finally {
			server.stop(0);
		}
	}
}
