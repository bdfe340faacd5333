/*
 * Builds and runs one blocking HTTP request with Apache HttpClient and wraps the reply in
 * D360HttpResponse. makeRequest calls prepareRequest, which picks the request class from the
 * method string. prepareRequest then adds the default headers, optional basic auth and a UTF-8
 * body. The client comes from RequestUtils with the given timeout. A response header
 * D360-Notifications-Waiting equal to true leads to an AnnouncerNotificationsParser being built.
 */
package de.d360.android.sdk.v2.net;

import de.d360.android.sdk.v2.parsers.AnnouncerNotificationsParser;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestGateway {

	public static D360HttpResponse makeRequest(String url, String method,
			String body, int timeout) {
		D360HttpResponse responseModel = null;
		// Null is returned when url or method is null, when there is no SDK context or connection,
		// or when execution throws one of the three caught exceptions.
		if (url != null && method != null && D360SdkInternalCore.getApplicationContext() != null) {

			if (RequestUtils.hasInternetConnection()) {
				
				HttpRequestBase request = prepareRequest(url, method, body);
				
				DefaultHttpClient client = RequestUtils.getDefaultHttpClient(timeout);
				HttpResponse response = null;
				
				try {
					response = client.execute(request);
					responseModel = new D360HttpResponse(response);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				
				if (responseModel != null && responseModel.containsHeader("D360-Notifications-Waiting") 
						&& responseModel.getFirstHeader("D360-Notifications-Waiting").getValue().equalsIgnoreCase("true")) {
					new AnnouncerNotificationsParser();
				}
			}
		}
		return responseModel;
	}
	
	private static void addHeaders(HttpRequestBase requestObj, String requestMethod) {
		// The defaults are fetched on each call, and each entry is removed from this map as it is
		// copied onto the request.
		Map<String, String> providedHeaders = RequestUtils.getDefaultHttpHeaders(null);

		//If it's patch, we should add this
		if ("PATCH".equals(requestMethod)) {
			// PATCH is sent as a POST (see prepareRequest) carrying this override header.
			providedHeaders.put("X-HTTP-Method-Override",
					"PATCH");
		}

		// Both credentials are read on every call. A basic-auth header is attached only to GET
		// requests, and only when both are non-null.
		String username = RequestUtils.popHttpAuthUser();
		String password = RequestUtils.popHttpAuthPass();
		if (password != null && username != null) {
			if (requestObj instanceof HttpGet) {
				// The credentials are encoded as UTF-8, and false asks for an Authorization header
				// rather than a proxy one.
				Header header = BasicScheme.authenticate(
						new UsernamePasswordCredentials(username, password),
						"UTF-8", false);
				requestObj.addHeader(header);
			}
		}

		if (requestObj != null && providedHeaders.size() > 0) {

			for (Iterator<Map.Entry<String, String>> it = providedHeaders
					.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> kvp = it.next();
				requestObj.addHeader(kvp.getKey(), kvp.getValue());
				it.remove();
			}
		}
	}

	private static void addBody(HttpRequestBase requestObj, String body) {
		// A body is set only on entity-enclosing requests, which are the POST and PUT classes, and
		// only when it is non-null.
		if ((requestObj instanceof HttpEntityEnclosingRequestBase) && body != null) {
			StringEntity entity;
			try {
				entity = new StringEntity(body, "UTF-8");

				((HttpEntityEnclosingRequestBase) requestObj)
						.setEntity(entity);

			} catch (UnsupportedCharsetException e) {
				D360Log.d("(QueuedHttpRequestGateway#addBody()) Unsupported encoding given");
			}
		}
	}

	private static HttpRequestBase prepareRequest(String url, String method, String body) {
		HttpRequestBase requestObj = null;
		try {
			// Method names must be upper case and match exactly. Anything else, including "post"
			// or an unknown verb, becomes a GET.
			if ("POST".equals(method))
				requestObj = new HttpPost(url);
			else if ("PUT".equals(method))
				requestObj = new HttpPut(url);
			else if ("PATCH".equals(method))
				requestObj = new HttpPost(url);
			else if ("DELETE".equals(method))
				requestObj = new HttpDelete(url);
			else
				requestObj = new HttpGet(url);
		} catch (IllegalArgumentException fatal) {

			// A URL that HttpClient rejects leaves requestObj null, so no headers or body are
			// added and null is returned.
			D360Log.e("(QueuedHttpRequestGateway#prepareRequest()) Invalid argument given for HTTP method "
					+ method + " argument given: " + url);

		}
		if ((requestObj != null)) {
			addHeaders(requestObj, method);
			// A body is attached only for methods that send one; it is ignored for GET and DELETE.
			if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
				addBody(requestObj, body);
			}
		}
		return requestObj;
	}
}
