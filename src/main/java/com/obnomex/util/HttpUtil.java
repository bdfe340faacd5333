package com.obnomex.util;

/**
 * Short form of the plain text GET in HttpUtils.
 */
public class HttpUtil {

	public static Result<String> get(String url) {
		return HttpUtils.fetchText(url);
	}
}
