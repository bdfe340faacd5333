/*
 * Background thread that sends HEAD requests to one URL and asks its callback after each attempt
 * how long to wait, stopping when the callback returns a negative delay or is null.
 * HttpUtils.schedulePoll creates and starts it and may swap the callback while it runs; on exit
 * the thread removes itself from HttpUtils.pollers.
 */
package com.obnomex.util;

import com.obnomex.p4p.AppConfig;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

class UrlPoller extends Thread {

    private String url;
    private boolean lenient = false;

    private RetryCallback callback;

    public UrlPoller(String url, boolean lenient, RetryCallback callback) {
        this.url = url;
        this.lenient = lenient;
        this.callback = callback;
    }


    /**
     * Synchronized with setCallback so a swap never lands mid-call; a null callback yields -1,
     * which ends polling.
     */
    private synchronized int reportStatus(boolean success, int code) {
        return callback == null ? -1 : callback.retryDelay(success, code);
    }

    synchronized void setCallback(RetryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        boolean polling = true;
        try {

            while (polling) {
                int code = -1;
                boolean success = false;
                try {
                    // The lenient flag picks the credentialed client from createAuthClient,
                    // otherwise the plain default client; a new client is built for every attempt.
                    HttpClient client = lenient ? HttpUtils.createAuthClient(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl) : HttpUtils.createDefaultClient();
                    HttpHead get = new HttpHead(url);
                    HttpResponse response = client.execute(get);
                    code = response.getStatusLine().getStatusCode();
                    // Any HTTP response counts as success, so a 404 reports success true with code
                    // 404; an IOException leaves false and -1.
                    success = true;
                } catch (IOException e) {
                }
                int nextAttemptDelay = reportStatus(success, code);
                // A negative delay stops, zero polls again at once, and a positive value sleeps
                // that many milliseconds; an interrupt only cuts the sleep short.
                if (nextAttemptDelay < 0) {
                    polling = false;
                } else if (nextAttemptDelay > 0) {
                    try {
                        Thread.sleep(nextAttemptDelay);
                    } catch (Throwable ex) {
                    }
                }
            }
        } catch (Throwable ex) {
            // any other failure ends polling quietly
        }
        // Runs however the loop ended, under the same lock schedulePoll uses, so the next
        // schedulePoll for this URL starts a new thread.
        synchronized (HttpUtils.pollers) {
            HttpUtils.pollers.remove(url);
        }

    }
}
