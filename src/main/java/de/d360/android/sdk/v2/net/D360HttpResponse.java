/*
 * Wraps an Apache HttpClient response so callers read the status, headers and body through one
 * object. It also turns a 503 reply into a retry delay. Every method reads the wrapped response
 * directly, and nothing is cached between calls.
 */
package de.d360.android.sdk.v2.net;

import de.d360.android.sdk.v2.utils.D360Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class D360HttpResponse {

	private HttpResponse response;

	public D360HttpResponse(HttpResponse response) {
		this.response = response;
	}

	public boolean containsHeader(String header) {
		return this.response.containsHeader(header);
	}

	/**
	 * Reads the whole entity in 4096-byte chunks and decodes the collected bytes with the platform
	 * default charset. Returns null if reading throws an IOException.
	 */
	public String getContent() {
		String content = null;
		InputStream stream = null;

		try {
			stream = response.getEntity().getContent();
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			byte[] buffer;
			int bytesRead = 1;

			// Reading stops once read returns -1 at the end of the stream; each pass gets a fresh
			// 4096-byte buffer and only the bytes actually read are copied.
			while (bytesRead > 0) {
				buffer = new byte[4096];
				bytesRead = stream.read(buffer);
				if (bytesRead > 0) {
					sb.write(buffer, 0, bytesRead);
				}
			}

			content = sb.toString();

		} catch (IOException e) {
			D360Log.e("D360HttpResponse::getContent() caught IOException");
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					D360Log.e("D360HttpResponse::getContent() caught IOException");
				}
			}
		}

		return content;
	}

	public HttpEntity getEntity() {
		return this.response.getEntity();
	}

	public Header getFirstHeader(String name) {
		return this.response.getFirstHeader(name);
	}

	public int getRetryAfter() {
		long delayMillis = 0;

		// Only a 503 that carries a Retry-After header yields a delay; any other response returns
		// 0 without clamping. The result is in whole seconds.
		if (HttpStatus.SC_SERVICE_UNAVAILABLE == getStatusCode()
				&& response.containsHeader("Retry-After")) {

			Header header = response
					.getFirstHeader("Retry-After");
			String oldSecsString = header.getValue();
			// A digits-only value is taken as seconds, so "120" gives 120. A digit string too long
			// for an int makes parseInt throw; the value stays 0 and is clamped to 30 below.
			if (oldSecsString.matches("[0-9]+")) {
				try {
					delayMillis = Integer.parseInt(oldSecsString);
				} catch (NumberFormatException nfe) {
					D360Log.e("QueuedHttpRequestGateway::getDelayFromHeaders() cant parse Date from headers");
				}
			} else {
				// Any other value is treated as an HTTP date and measured against the Date header.
				// Without a Date header, or if either date fails to parse, the delay stays 0 and
				// becomes 30 after clamping.
				if (response.containsHeader("Date")) {
					try {
						Date previousDate = DateUtils.parseDate(response
								.getFirstHeader("Date").getValue());
						Date retryTime = DateUtils.parseDate(response
								.getFirstHeader("Retry-After")
								.getValue());
						// For example, Date 12:00:00 and Retry-After 12:05:00 differ by 300000 ms,
						// which gives 300 seconds.
						delayMillis = (retryTime.getTime() - previousDate.getTime()) / 1000;
					} catch (DateParseException pexp) {
						D360Log.e("QueuedHttpRequestGateway::getDelayFromHeaders() cant parse Date from headers");
					}
				}
			}
			// The delay is clamped to between 30 seconds and one day: 10 becomes 30, 120 stays
			// 120, and 100000 becomes 86400.
			delayMillis = Math.max(
					Math.min(delayMillis, 86400L),
					30L);
		}
		return (int) delayMillis;
	}

	public int getStatusCode() {
		return response.getStatusLine().getStatusCode();
	}

}
