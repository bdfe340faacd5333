/*
 * Caps Apache HTTP client retries after I/O errors: retryRequest allows another attempt while the
 * execution count is below maxRetries.
 */
package de.a.a.network;

import de.a.a.util.Logger;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler {

    final int maxRetries;

    RetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        Logger.debug(ApiClient.TAG, "Execution Count: " + executionCount);
        // executionCount is 1 after the first failure; with maxRetries 3, counts 1 and 2 retry and
        // count 3 stops.
        return (executionCount < maxRetries);
    }
}
